/*
 * A DiskCache that stores nothing: the directory and every lookup are null, every save and remove
 * reports false without touching its input, and close and clear do nothing.
 */
package com.nostra13.universalimageloader.cache.disc.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fake disk cache which does not cache any data
 */
public class FakeDiscCache implements DiskCache {
	
	@Override
	public File getDirectory() {
		return null;
	}
	
	@Override
	public File get(String imageUri) {
		// Null makes every lookup read as a miss.
		return null;
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws IOException {
		return false;
	}

	/**
	 * Not marked as an override, unlike the stream and Bitmap forms, but it behaves the same way.
	 */
	public boolean save(String imageUri, byte[] bytes, IoUtils.CopyListener listener)
            throws IOException {
		return false;
	}

	@Override
	public boolean save(String imageUri, InputStream stream,
			IoUtils.CopyListener listener) throws IOException {
		return false;
	}

	@Override
	public boolean remove(String imageUri) {
		return false;
	}

	@Override
	public void close() {
	}

	@Override
	public void clear() {
	}

	/**
	 * Returns false.
	 */
	public boolean d() {
		return false;
	}
}
