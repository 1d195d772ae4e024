/*
 * Singleton file helper rooted at a base directory chosen by the constructor: /wildbirds/ on
 * external storage when it is mounted, else the app cache directory. baseDir is static but only
 * set in the constructor, so getInstance must run before paths are built from it. The asset copy
 * methods recurse through the asset tree and write each file to the same relative path under that
 * base directory via createFile and copyAssetToFile. The other helpers size, read, write, rename,
 * copy and delete files, mostly logging or swallowing errors and reporting failure through their
 * return value.
 */
package com.dratevik.wildbirds.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.dratevik.wildbirds.WBApplication;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

	private static String baseDir;
	
	private static FileUtils instance = null;
	
	/**
	 * 读取文件的工具类.
	 * @return 返回单例
	 */
	public static FileUtils getInstance() {
		if (instance == null) {
			synchronized (FileUtils.class) {
				if (instance == null) {
					instance = new FileUtils();
				}
			}
		}
		return instance;
	}
	
	private FileUtils() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wildbirds/";
		} else {
			baseDir = WBApplication.getAppContext().getCacheDir().getAbsolutePath() + "/";
		}
	}
	
	public File getFileInBaseDir(String path) {
		// This is plain string concatenation, so a leading slash in path gives a doubled
		// separator, which java.io.File normalizes.
		return new File(baseDir + path);
	}
	
	public String getImageDir() {
		return baseDir  + "image";
	}
	
	/**
	 * 计算某个文件或文件夹的实际大小.
	 * @param file 目标文件或文件夹
	 * @return 大小，单位K
	 */
	public long calculateSize(File file) {
		long result = 0;
		
		try {
			if (!file.exists()) {
				result = 0;
			} else if (!file.isDirectory()){
				result = file.length() / 1024;
			} else {
				long temp = 0;
				File[] children = file.listFiles();
				for (int i = 0; i < children.length; i++) {
					if (children[i].isDirectory()) {
						// 子文件夹的大小以K为单位返回，需换算回字节
						temp += calculateSize(children[i]) * 1024;
					} else {
						temp += children[i].length();
					}
				}
				// Each subdirectory's remainder below 1K is lost before summing: a 1500-byte file
				// plus a subfolder holding 2047 bytes gives (1500 + 1024) / 1024 = 2.
				result = temp / 1024;
			}
		} catch(Exception e) {
			//no-op
		}
	
		return result;
	}
	
	/**
	 * 读取assets目录下文件内容.
	 * @param fileName assets目录下文件名
	 * @return 文件内容
	 */
	public String readAssetFile(String fileName) {
		BufferedReader br = null;
		InputStream is = null;
		try {
			is = WBApplication.getAppContext().getAssets().open(fileName);
			br = new BufferedReader(new InputStreamReader(is));
			// Lines are joined without their separators, and any failure returns null.
			String line = br.readLine();
			StringBuilder result = new StringBuilder("");
			while (line != null) {
				result.append(line);
				line = br.readLine();
			}
			
			return result.toString();
		} catch (Exception e) {
			// FIXME 需要记录日志
			return null;
		} finally {
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly((Closeable) is);
		}
	}
	
	/**
	 * 递归删除某个文件或文件夹.
	 * @param file 待删除的文件夹
	 */
	public void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			// Children are deleted first because a directory only deletes once it is empty.
			for (int i = 0; i < files.length; i++) {
				deleteRecursively(files[i]);
			}
			file.delete();
		}
	}
	
	public boolean createFile(File file) {
		boolean result = false;
		try {
			if (!file.getParentFile().exists()) {
				createDirs(file.getParentFile());
			}
			// Returns false if the file already existed.
			result = file.createNewFile();
		} catch (IOException e) {
			WBLog.logException(e);
		}
		return result;
	}
	
	public boolean createDirs(File file) {
		// Creates missing ancestors from the top down before this directory, and returns false
		// when it already exists.
		if (!file.getParentFile().exists()) {
			createDirs(file.getParentFile());
		}
		
		return file.mkdir();
	}
	
	public boolean writeFile(File file, String content) {
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			// Overwrites the file, using the platform default charset.
			output.write(content.getBytes());
			
			return true;
		} catch (Throwable t) {
			WBLog.logException(t);
			return false;
		} finally {
			IOUtils.closeQuietly(output);
		}
	}
	
	public String readFirstLine(File file) {
		String result = "";
		
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		try {
			br = new BufferedReader(new FileReader(file));
			String line = br.readLine();
			// Returns the trimmed first line, or an empty string when that line is blank, absent
			// or unreadable.
			if (!StringUtil.isBlank(line)){
				sb.append(line.trim());
				line = br.readLine();
			}
			result = sb.toString();
		} catch (Throwable t) {
			WBLog.logException(t);
		} finally {
			IOUtils.closeQuietly(br);
		}
		return result;
	}
	
	public boolean copyAssetDir(Context context, String fileName) {
		boolean result = false;		
		try {
			AssetManager am = context.getAssets();
			String[] fileNames = am.list(fileName);
			int count = fileNames.length;
			for (int i = 0; i < count; i++){
				String path = fileName + "/" + fileNames[i];
				// An entry whose listing is empty is copied as a file; otherwise it is recursed
				// into as a directory.
				if (am.list(path).length == 0) {
					copyAssetFile(context, path);
				} else {
					copyAssetDir(context, path);
				}
			}
			result = true;
		} catch (IOException io) {
			WBLog.logException(io);
		}

		return result;
	}

	
	public boolean copyAssetFile(Context context, String fileName) {
		// The target mirrors the asset path under the base directory.
		return copyAssetToFile(context, fileName, getFileInBaseDir("/" + fileName));
	}
	
	private boolean copyAssetToFile(Context context, String fileName, File target) {
		boolean result = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(fileName);
			// The createFile result is ignored, and the stream below truncates an existing target.
			createFile(target);
			fos = new FileOutputStream(target);
			byte buffer[] = new byte[1024];
			int count = 0;
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			
			fos.flush();
			result = true;

		} catch (IOException ioe) {
			WBLog.logException(ioe);
		} finally {
			IOUtils.closeQuietly((Closeable) is);
			IOUtils.closeQuietly(fos);
		}
		
		return result;
	}
	
	public boolean renameFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		// Refuses to overwrite: it fails when the source is missing or the target already exists.
		if (oldFile.exists() && !newFile.exists()) {
			return oldFile.renameTo(newFile);
		} else {
			return false;
		}
	}
	
	public void copyFile(String srcPath, String distPath) {
		int i = 0;
		InputStream inStream = null;
		FileOutputStream out = null;
		try {
			File f = new File(srcPath);
			// A missing source returns silently, and an existing destination is overwritten.
			if (!f.exists()) {
				return;
			}

			inStream = new FileInputStream(srcPath);
			out = new FileOutputStream(distPath);
			byte[] buffer = new byte[1444];
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) != -1) {
				i += byteread;
				System.out.println(i);
				out.write(buffer, 0, byteread);
			}
		} catch (Exception e) {
			WBLog.logException(e);
		} finally  {
			IOUtils.closeQuietly((Closeable) inStream);
			IOUtils.closeQuietly(out);
		}
	}
	
}
