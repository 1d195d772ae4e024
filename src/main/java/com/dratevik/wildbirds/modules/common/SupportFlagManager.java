/*
 * Tracks in memory which comment ids the user has supported and which they have opposed, using two
 * independent lists. Every query and update ignores blank ids, so they are never stored and always
 * report false. Adding an id to one list does not remove it from the other, so a caller switching
 * a vote must remove it explicitly.
 */
package com.dratevik.wildbirds.modules.common;

import com.dratevik.wildbirds.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SupportFlagManager {
	
	private List<String> supportedIds = new ArrayList<String>();
	private List<String> opposedIds = new ArrayList<String>();
	
	public boolean isSupported(String commentId){
		// A blank id short-circuits to false without touching the list.
		return StringUtil.isBlank(commentId) ? false : supportedIds.contains(commentId);
	}
	
	public boolean isOpposed(String commentId){
		return StringUtil.isBlank(commentId) ? false : opposedIds.contains(commentId);
	}
	
	public void addSupported(String commentId){
		// Blank ids and ids already present are skipped, which keeps the list free of repeats.
		if(!StringUtil.isBlank(commentId) && !supportedIds.contains(commentId)){
			supportedIds.add(commentId);
		}
	}
	
	/** Same as {@link #addSupported}. */
	public void addFlag(String commentId){ addSupported(commentId); }
	
	public void addOpposed(String commentId){
		if(!StringUtil.isBlank(commentId) && !opposedIds.contains(commentId)){
			opposedIds.add(commentId);
		}
	}
	
	public void removeSupported(String commentId){
		if(!StringUtil.isBlank(commentId) && supportedIds.contains(commentId)){
			supportedIds.remove(commentId);
		}
	}	
	
	public void removeOpposed(String commentId){
		if(!StringUtil.isBlank(commentId) && opposedIds.contains(commentId)){
			opposedIds.remove(commentId);
		}
	}
	
	/**
	 * Empties both lists together, for example when the user changes.
	 */
	public void clearAll(){
		supportedIds.clear();
		opposedIds.clear();
	}

	/** Same as {@link #clearAll}. */
	public void clear(){ clearAll(); }
}
