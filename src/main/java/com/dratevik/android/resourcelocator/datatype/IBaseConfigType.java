package com.dratevik.android.resourcelocator.datatype;

/**
 * a piece of configuration that fills itself from a parsed config object.
 *
 * NOTE - the constructor of derived classes should be PUBLIC, so we can create derived
 *        class via Class.newInstance()
 */
public interface IBaseConfigType<T> {

    /**
     * Returns false when the object can't be used, and JSONDatatypeHelper then drops it.
     */
    public boolean parse(T object);
}
