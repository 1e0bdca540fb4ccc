package com.example.android.notepad.cachepool;

/**
 * Builds the value CachePool stores for a key path it does not hold yet.
 */
public interface Generator<T> {
    /**
     * @param keys the key path looked up
     */
    T generate(Object[] keys);

    /**
     * The number of keys this generator expects.
     */
    int getKeysLength();
}
