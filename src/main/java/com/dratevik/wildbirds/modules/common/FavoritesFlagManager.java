/*
 * Keeps an in-memory list of favorited resource ids that callers can query, add to, remove from
 * and clear. Adding an id that is already present does nothing, so each id appears at most once.
 */
package com.dratevik.wildbirds.modules.common;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFlagManager {
	
	/**
	 * Every lookup is a linear scan, so its cost grows with the number of favorites.
	 */
	private List<String> favorites = new ArrayList<String>();
	
	public boolean isFavorite(String resId){
		return favorites.contains(resId);
	}
	
	public void addFavorite(String resId){
		if(!favorites.contains(resId)){
			favorites.add(resId);
		}
	}
	
	/** Same as {@link #addFavorite}. */
	public void addFlag(String resId){ addFavorite(resId); }
	
	public void removeFavorite(String resId){
		if(favorites.contains(resId)){
			favorites.remove(resId);
		}
	}

	public void clearFavorites() {
		favorites.clear();
	}

	/** Same as {@link #clearFavorites}. */
	public void clear() { clearFavorites(); }
}
