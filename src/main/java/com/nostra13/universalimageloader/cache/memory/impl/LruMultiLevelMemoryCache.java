/*
 * Keeps bitmaps in a two-tier memory cache: each bitmap goes to one size level, each level is an
 * access-ordered LRU map with its own byte quota, and entries pushed out by eviction stay
 * reachable through soft references until the garbage collector clears them. put classifies the
 * bitmap, runs rebalance to shift quotas and evict, then stores it. get2 searches the levels in
 * order and can revive a soft-referenced bitmap through put. All map and size updates happen under
 * the instance lock.
 */
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.L;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LruMultiLevelMemoryCache implements MemoryCache {

    private static final String TAG = "LruMultiLevelCache";

    /**
     * Byte budget for all levels together; totalSize is the sum of sizeOf2 over bitmaps held in
     * levelCaches, with soft references not counted.
     */
    protected int maxSize;
    protected int totalSize;

    protected LevelStrategy levelStrategy;
    protected Bitmap[] spareBitmaps;
    /**
     * Quotas start at maxSize times the strategy ratios and are shifted at run time by rebalance;
     * levelMinSizes is the floor a quota can be lowered to.
     */
    protected int[] levelMaxSizes;
    protected int[] levelMinSizes;
    protected int[] levelSizes;

    /**
     * Indexed by level; put keeps each key in at most one level, so levelSizes[i] is the size sum
     * of levelCaches[i].
     */
    protected LinkedHashMap<String, Bitmap>[] levelCaches;
	/**
	 * Holds bitmaps evicted from the levels, pruned by trimEvictionMap and when a key is revived,
	 * removed or cleared.
	 */
	protected LinkedHashMap<String, SoftReference<Bitmap>> softReferences;

    private long requestCount;
    private long hitCount;
    private long softHitCount;
    private long[] levelHits;

	public LruMultiLevelMemoryCache(int maxSize) {
		this.maxSize = maxSize;
		initLevels();
	}

    private void initLevels() {
        levelStrategy = new DefaultLevelStrategy();

        int levels = levelStrategy.getLevelCount();

        levelCaches = new LinkedHashMap[levels];
        levelHits = new long[levels];

        for (int i = 0; i < levelCaches.length; ++i) {
            // Access order (third argument true) makes iteration start at the least recently used
            // entry, which evictFromLevel takes first; it also means get changes the map, hence
            // the lock around lookups.
            levelCaches[i] = new LinkedHashMap<String, Bitmap>(10, 0.75f, true);
        }

        levelMaxSizes = new int[levels];
        levelMinSizes = new int[levels];
        levelSizes = new int[levels];

        for (int i = 0; i < levels; ++i) {
            // Casting truncates: with maxSize 1000 the default strategy gives maxima 800 and 200
            // and minima 500 and 200.
            levelMaxSizes[i] = (int) (maxSize * levelStrategy.getMaxRatio(i));
            levelMinSizes[i] = (int) (maxSize * levelStrategy.getMinRatio(i));
        }

        softReferences = new LinkedHashMap<String, SoftReference<Bitmap>>();

        recentLevels = new ConcurrentLinkedQueue<Integer>();
    }

	@Override
	public boolean put(String key, Bitmap bitmap) {
        // Classified outside the lock, since it reads only the bitmap's dimensions.
        int level = levelStrategy.getLevel(bitmap);

        synchronized (this) {
            // Eviction runs before the new bitmap is stored and counted, so totalSize can end
            // above maxSize until a later put evicts again.
            rebalance(level);

            for (int i = 0; i < levelCaches.length; ++i) {
                // A key re-put with a different size class is taken out of its old level, so it is
                // never held twice.
                if (i == level) continue;
                Bitmap stale = levelCaches[i].remove(key);
                if (stale != null) {
                    int staleSize = sizeOf2(stale);
                    levelSizes[i] -= staleSize;
                    totalSize -= staleSize;
                }
            }

            Bitmap previous = levelCaches[level].put(key, bitmap);

            // update level size...
            int size = sizeOf2(bitmap);
            levelSizes[level] += size;
            totalSize += size;

            // Replacing a bitmap under the same key leaves only the difference in the counters.
            if (previous != null) {
                int prevSize = sizeOf2(previous);
                levelSizes[level] -= prevSize;
                totalSize -= prevSize;
            }
        }

        return true;
	}

    /**
     * rebalance looks at the levels of the last five puts; a level seen at least three times in
     * that window is hot.
     */
    private static final int RECENT_WINDOW = 5;
    private static final int HOT_THRESHOLD = 3;

    private ConcurrentLinkedQueue<Integer> recentLevels;

    private void rebalance(int level) {
        // Rebalance by checking hits count
        recentLevels.add(level);

        // Keeps the window at RECENT_WINDOW entries: the sixth add drops the oldest.
        if (recentLevels.size() > RECENT_WINDOW) {
            recentLevels.poll();
        }

        int[] hits = new int[levelSizes.length];

        Iterator<Integer> it = recentLevels.iterator();

        while(it.hasNext()) {
            int lvl = it.next();
            hits[lvl]++;
        }

        for (int i = 0; i < hits.length; ++i) {
            if (hits[i] >= HOT_THRESHOLD) {
                // level i is hot, rebalance quota...
                // move some quota from the other levels to the level being added
                for (int j = 0; j < levelSizes.length; ++j) {
                    if (j == i) continue;

                    // Each other level gives up 10 percent of its current quota, clamped to its
                    // floor. With maxSize 1000 and level 1 hot and being put, level 0 goes from
                    // 800 to 720, 648, 584, 526 and then 500, where it stops; level 1 starts with
                    // floor equal to quota, so at 200 it gives nothing.
                    int quota = (int) (levelMaxSizes[j] * 0.1f);
                    if (levelMaxSizes[j] - quota < levelMinSizes[j]) {
                        quota = levelMaxSizes[j] - levelMinSizes[j];
                    }

                    levelMaxSizes[j] -= quota;
                    levelMaxSizes[level] += quota;
                }

                // Only the first hot level found triggers a transfer, and the transfer repeats on
                // every put while that level stays hot.
                break;
            }
        }

        if (totalSize > maxSize) {
            // Levels are visited from the highest index down, so level 1, the large-bitmap level
            // under the default strategy, is trimmed first, and only levels above their own quota
            // are touched.
            for (int i = levelSizes.length - 1; i >= 0; --i) {
                if (levelSizes[i] > levelMaxSizes[i]) {
                    evictFromLevel(i);
                }

                if (totalSize < maxSize) {
                    break;
                }
            }
        }
    }

    /**
     * Removes least recently used entries of one level until the cache is within maxSize, the
     * level is within its quota, or the level is empty, moving each victim to softReferences. Java
     * monitors are reentrant, so this lock is the one put already holds.
     */
    private void evictFromLevel(int level) {
        do {
            synchronized (this) {
                // Sizes are recomputed from the bitmap on removal, so a bitmap whose dimensions
                // change while cached leaves the counters drifting, which this check turns into an
                // exception.
                if (levelSizes[level] < 0 || (levelCaches[level].isEmpty() && levelSizes[level] != 0)) {
                    throw new IllegalStateException(getClass().getName() + "level " + level + ":" + ".sizeOf() is reporting inconsistent results!");
                }

                if (totalSize <= maxSize || levelSizes[level] <= levelMaxSizes[level] || levelCaches[level].isEmpty()) {
                    break;
                }

                Map.Entry<String, Bitmap> toEvict = null;
                for (Map.Entry<String, Bitmap> entry : levelCaches[level].entrySet()) {
                    toEvict = entry;
                    break;   // evict oldest item
                }

                if (toEvict != null) {
                    final String key = toEvict.getKey();
                    final Bitmap value = toEvict.getValue();

                    levelCaches[level].remove(key);

                    int size = sizeOf2(value);
                    levelSizes[level] -= size;
                    totalSize -= size;

                    // evicted bitmaps stay reachable through a soft reference
                    softReferences.put(key, new SoftReference<Bitmap>(value));
                } else {
                    break;
                }
            }
        } while (true);
    }

	@Override
	public Bitmap remove(String key) {
		return remove2((String) key);
	}

	@Override
	public Bitmap get(String key) {
		return get2((String) key);
	}

	/**
	 * Lists only keys held strongly in the levels; soft-referenced keys are left out even though
	 * get may still return them.
	 */
	@Override
	public Collection<String> keys() {
		ArrayList<String> keys = new ArrayList<String>();
        synchronized (this) {
            for (int i = 0; i < levelCaches.length; ++i) {
		        keys.addAll(levelCaches[i].keySet());
            }
        }
        return keys;
	}

	/**
	 * Quotas shifted by rebalance and the recent-level window are left as they are.
	 */
	@Override
	public void clear() {
		synchronized (this) {

            for (int i = 0; i < levelCaches.length; ++i) {
                levelCaches[i].clear();
                levelSizes[i] = 0;
            }
            totalSize = 0;

            softReferences.clear();
		}
	}

	/**
	 * Levels are searched from 0 upward; since a key lives in at most one level, the first hit is
	 * the only one.
	 */
	public Bitmap get2(String key) {
        ++requestCount;

        Bitmap mapValue;

        for (int i = 0; i < levelCaches.length; ++i) {
            synchronized (this) {
                mapValue = levelCaches[i].get(key);
            }

            if (mapValue != null) {
                levelHits[i]++;
                ++hitCount;

                onHit();

                return mapValue;
            }
        }

        SoftReference<Bitmap> softRef;
        synchronized (this) {
            softRef = softReferences.get(key);
        }
        mapValue = softRef != null ? softRef.get() : null;
        if (mapValue != null) {
            // A revived bitmap goes back in through put(), which can push other entries out into
            // soft references.
            put(key, mapValue);

            synchronized (this) {
                // Dropped after put, since the bitmap is now held strongly again.
                softReferences.remove(key);

                // softHitCount still has its value from before this hit, so trimming runs on the
                // 1st, 21st, 41st soft hit and so on.
                if (softHitCount % 20 == 0) {   // trim the eviction map every 20 soft-reference hits
                    trimEvictionMap();
                }
            }

            ++softHitCount;
            ++hitCount;

            onHit();

            return mapValue;
        }

        return null;
	}

	public Bitmap remove2(String key) {
		synchronized (this) {
            // The soft reference goes first, so a key held only softly is still dropped and null
            // is returned.
            softReferences.remove(key);
        }
		for (int i = 0; i < levelCaches.length; ++i) {
            // Removes the key only from the first level holding it, and any soft reference for it
            // is dropped.
            synchronized (this) {
                if (!levelCaches[i].containsKey(key)) {
                    continue;
                }

                Bitmap bitmap = levelCaches[i].remove(key);
                if (bitmap != null) {
                    int size = sizeOf2(bitmap);
                    levelSizes[i] -= size;
                    totalSize -= size;
                }
                return bitmap;
            }
        }
        return null;
	}

    /**
     * Drops entries whose bitmap the garbage collector has already cleared; live soft references
     * stay.
     */
    private void trimEvictionMap() {
        int removed = 0;

        synchronized (this) {
            for (Iterator<String> it = softReferences.keySet().iterator();
                 it.hasNext();) {
                String key = it.next();
                SoftReference<Bitmap> ref = softReferences.get(key);

                if (ref.get() == null) {
                    it.remove();
                    ++removed;
                }
            }
        }

        L.d(TAG + ": Clear " + removed + " entries in evict map.");
    }

    /**
     * Bytes per row times rows; a 300x300 ARGB_8888 bitmap typically has 1200 bytes per row,
     * giving 360000.
     */
    private int sizeOf2(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    private void onHit() {
    }

    /**
     * Maps a bitmap to a level index below getLevelCount and gives each level's quota bounds as
     * fractions of maxSize; initLevels reads the counts and ratios once, and put calls getLevel on
     * each insert.
     */
    public interface LevelStrategy {

        int getLevelCount();
        int getLevel(Bitmap bitmap);

        float getMinRatio(int level);
        float getMaxRatio(int level);
    }

    /**
     * Inner rather than static because getLevel uses the enclosing cache's sizeOf2.
     */
    public class DefaultLevelStrategy implements LevelStrategy {

        protected DefaultLevelStrategy() {
        }

        @Override
        public int getLevelCount() {
            return 2;
        }

        @Override
        public float getMaxRatio(int level) {
            float ratio;

            // Any level other than 0 takes the default branch.
            switch (level) {
                case 0:
                    ratio = 0.8f;
                    break;
                default:
                    ratio = 0.2f;
                    break;
            }

            return ratio;
        }

        @Override
        public float getMinRatio(int level) {
            float ratio;

            switch (level) {
                case 0:
                    ratio = 0.5f;
                    break;
                default:
                    ratio = 0.2f;
                    break;
            }

            return ratio;
        }

        @Override
        public int getLevel(Bitmap bitmap) {
            int level;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // large bitmaps go to level 1, everything else to level 0
            if (width <= 260 && height <= 260) {
                level = 0;
            } else {
                // A bitmap with one side over 260 stays in level 0 if it is at most 200000 bytes:
                // 400x100 ARGB_8888 is 160000 bytes and goes to level 0, while 300x300 is 360000
                // and goes to level 1.
                int size = sizeOf2(bitmap);
                level = (size > 200000) ? 1 : 0;
            }

            return level;
        }
    }
}
