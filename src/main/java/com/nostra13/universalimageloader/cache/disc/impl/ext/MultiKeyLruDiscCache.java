/*
 * Extends LruDiskCache so one URL can be looked up under several derived keys. When a generator is
 * set, enabled and returns a non-empty list, get returns the file of the first listed key the
 * parent cache holds, or null if none, and the original key is tried only if it is in the list. In
 * every other case get falls back to the plain lookup, and writes are inherited unchanged.
 */
package com.nostra13.universalimageloader.cache.disc.impl.ext;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MultiKeyLruDiscCache extends LruDiskCache {

	/**
	 * Supplies alternative cache keys for a URL; isEnabled is checked on every get.
	 */
	public interface IMultiKeyGenerator {
		boolean isEnabled();
		List<String> generateKeys(String url);
	}
	
	private IMultiKeyGenerator keyGenerator;
	
	public MultiKeyLruDiscCache(File cacheDir, FileNameGenerator fileNameGenerator,
			long cacheMaxSize, IMultiKeyGenerator keyGenerator) throws IOException {
		// Passes no reserve directory and a file count of 0 to the parent.
		this(cacheDir, null, fileNameGenerator, cacheMaxSize, 0, keyGenerator);
	}

	public MultiKeyLruDiscCache(File cacheDir, File reserveCacheDir,
			FileNameGenerator fileNameGenerator, long cacheMaxSize,
			int cacheMaxFileCount, IMultiKeyGenerator keyGenerator)
			throws IOException {
		super(cacheDir, reserveCacheDir, fileNameGenerator, cacheMaxSize, cacheMaxFileCount);
		
		this.keyGenerator = keyGenerator;
	}

	@Override
	public File get(String key) {
		if (keyGenerator == null || !keyGenerator.isEnabled()) {
			return super.get(key);
		}
		
		List<String> keys = keyGenerator.generateKeys(key);
		// A null or empty key list falls back to the original key.
		if (keys == null || keys.size() <= 0) {
			return super.get(key);
		}
		
		// Return the file of the first generated key that is cached
		for (String alt : keys) {
			File file = super.get(alt);
			if (file != null) {
				return file;
			}
		}
		
		return null;
	}
}
