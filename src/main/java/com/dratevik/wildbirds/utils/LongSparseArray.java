package com.dratevik.wildbirds.utils;

/**
 * LongSparseArrays map long keys to Objects.
 */
public class LongSparseArray<E> implements Cloneable {
    /**
     * Deleted entries keep their key slot and hold this marker until gc() compacts the arrays.
     * Lookups treat a marked slot as absent.
     */
    private static final Object deletedMarker = new Object();

    /**
     * Keys from 0 to size-1 are kept strictly ascending, so binarySearch works even over marked
     * slots.
     */
    private long keys[];
    private Object values[];
    private int size;
    private boolean needsGarbageCollection = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public LongSparseArray(int initialCapacity) {
        int n = idealLongArraySize(initialCapacity);
        keys = new long[n];
        values = new Object[n];
        size = 0;
    }

    /**
     * Creates a new LongSparseArray with a default initial capacity.
     */
    public LongSparseArray() {
        this(10);
    }

    /**
     * Returns a shallow copy of this SparseArray.
     * The keys and values themselves are not cloned.
     */
    public LongSparseArray<E> copy() {
        LongSparseArray<E> clone = null;
        try {
            // The class implements Cloneable, so super.clone does not throw here. The arrays are
            // copied so the clone's inserts do not affect this array.
            clone = (LongSparseArray<E>) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            /* ignore */
        }
        return clone;
    }

    /**
     * Gets the <code>Object</code> mapped from specific key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(long key) {
        return get(key, null);
    }

    /**
     * Gets the <code>Object</code> mapped from specific key, or the specified
     * <code>Object</code> if no such mapping has been made.
     */
    public E get(long key, E valueIfKeyNotFound) {
        int i = binarySearch(keys, 0, size, key);
        if (i < 0 || values[i] == deletedMarker) {
            return valueIfKeyNotFound;
        } else {
            return (E) values[i];
        }
    }

    /**
     * Removes a specific key from the array.
     */
    public void delete(long key) {
        int i = binarySearch(keys, 0, size, key);
        if (i >= 0) {
            if (values[i] != deletedMarker) {
                values[i] = deletedMarker;
                needsGarbageCollection = true;
            }
        }
    }

    /**
     * Removes a specific key from the array.
     */
    public void remove(long key) {
        delete(key);
    }

    /**
     * Removes an entry at a specific index.
     */
    public void removeAt(int index) {
        if (values[index] != deletedMarker) {
            values[index] = deletedMarker;
            needsGarbageCollection = true;
        }
    }

    /**
     * Delete the marked for deletion keys in one sweep.
     */
    private void gc() {
        int n = size;
        int o = 0;
        long[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != deletedMarker) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // The vacated slot is nulled so the moved object is not held twice.
                    values[i] = null;
                }

                o++;
            }
        }

        needsGarbageCollection = false;
        size = o;
    }

    /**
     * Adds a mapping from the specified key to the specified value.  If an entry
     * for the specified key already exists, the value for that entry is replaced
     * by the new one.
     */
    public void put(long key, E value) {
        int i = binarySearch(keys, 0, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;

            // A deleted slot at exactly the insertion point is reused without shifting, which
            // keeps the keys sorted.
            if (i < size && values[i] == deletedMarker) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compaction runs only when the arrays are full, so marked slots are dropped before
            // growing. Indices shift, so the search repeats.
            if (needsGarbageCollection && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~binarySearch(keys, 0, size, key);
            }

            if (size >= keys.length) {
                // From the default 14 slots, the next size is idealLongArraySize(15) = 244 / 8 =
                // 30.
                int n = idealLongArraySize(size + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray currently stores.
     */
    public int size() {
        // Indexed accessors compact first, so indices from 0 to size()-1 skip deleted entries.
        if (needsGarbageCollection) {
            gc();
        }

        return size;
    }

    /**
     * Given an index in the range <code>0...size-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public long keyAt(int index) {
        if (needsGarbageCollection) {
            gc();
        }
        return keys[index];
    }

    /**
     * Given an index in the range <code>0...size-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public E valueAt(int index) {
        if (needsGarbageCollection) {
            gc();
        }
        return (E) values[index];
    }

    /**
     * Given an index in the range <code>0...size-1</code>, sets a new
     * value for the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public void setValueAt(int index, E value) {
        if (needsGarbageCollection) {
            gc();
        }

        values[index] = value;
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    public int indexOfKey(long key) {
        if (needsGarbageCollection) {
            gc();
        }

        return binarySearch(keys, 0, size, key);
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified key, or a negative number if no keys map to the
     * specified value.
     * Beware that this is a linear search, unlike lookups by key,
     * and that multiple keys can map to the same value and this will
     * find only one of them.
     */
    public int indexOfValue(E value) {
        if (needsGarbageCollection) {
            gc();
        }

        for (int i = 0; i < size; i++) {
            // Compares by identity, not equals.
            if (values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Only values are cleared so objects can be collected. Keys past size are ignored.
        int n = size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        size = 0;
        needsGarbageCollection = false;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(long key, E value) {
        // A key not above the last one goes through put so order is kept. Otherwise it is placed
        // at the end without searching.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
            return;
        }

        if (needsGarbageCollection && size >= keys.length) {
            gc();
        }

        int pos = size;
        if (pos >= keys.length) {
            int n = idealLongArraySize(pos + 1);

            long[] nkeys = new long[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    // Returns the index of the key, or the bitwise complement of the
    // index where it would be inserted.
    private static int binarySearch(long[] values, int first, int count, long targetValue) {
        int lo = first - 1;
        int hi = first + count;

        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (values[mid] < targetValue) {
                lo = mid;
            } else {
                hi = mid;
            }
        }

        // Every key is below the target, so the insertion point is the end.
        if (hi == first + count) {
            return ~(first + count);
        } else {
            if (values[hi] == targetValue) {
                return hi;
            } else {
                return ~hi;
            }
        }
    }

    public static int idealByteArraySize(int need) {
        // Picks the smallest (1 << i) - 12 that holds need, for i from 4 to 31. Larger needs are
        // returned unchanged.
        for (int i = 4; i < 32; i++) if (need <= (1 << i) - 12) return (1 << i) - 12;

        return need;

    }

    public static int idealLongArraySize(int need) {
        // Sizes in bytes for 8-byte longs: the default capacity of 10 needs 80, rounded to 116,
        // which gives 14 slots.
        return idealByteArraySize(need * 8) / 8;
    }

}
