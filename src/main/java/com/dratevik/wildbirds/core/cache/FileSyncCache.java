/*
 * Static helpers that read, write and delete byte arrays and Gson-serialized objects, stored in
 * files named by key under the file_sync_cache folder of the app files directory, synchronously on
 * the calling thread. readJson and writeJson are built on readBytes and writeBytes. I/O and parse
 * failures are logged and show up as a null result or a skipped write.
 */
package com.dratevik.wildbirds.core.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.nio.ByteBuffer;

public class FileSyncCache {

  private static final String TAG = "FileSyncCache";

  /**
   * Writes four bytes, reads them back, deletes the file and reads again; it only logs and does
   * not check the results.
   */
  public static void runSelfTest() {
    byte[] test = new byte[] { 0, 1, 2, 3 };
    writeBytes("test", test);
    readBytes("test");
    deleteBytes("test");
    readBytes("test");
    WBLog.verbose(TAG, "test over");
  }

  public static void writeBytes(String key, byte[] bytes) {
    WBLog.verbose(TAG, "write:" + key);
    if (bytes == null) {
      return;
    }
    String path = getFilePath(key);
    if (TextUtils.isEmpty(path)) {
      return;
    }
    File file = new File(path);
    // Any existing file is removed before writing; a null array writes nothing.
    if (file.exists()) {
      file.delete();
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
    try {
      FileAccesser.write(path, byteBuffer);
    } catch (Exception e) {
      WBLog.logException(e);
    } catch (Throwable e) {
      WBLog.logException(e);
    }
  }

  public static byte[] readBytes(String key) {
    byte[] value = null;
    try {
      String path = getFilePath(key);
      value = FileAccesser.read(path);
    } catch (Exception e) {
      WBLog.logException(e);
    } catch (Throwable e) {
      WBLog.logException(e);
    }
    return value;
  }

  public static void deleteBytes(String key) {
    FileAccesser.delete(getFilePath(key));
  }

  private static String getFilePath(String key) {
    // Resolved from the application context on every call; the key becomes the file name.
    return WBApplication.getAppContext().getFilesDir().getAbsolutePath() + "/file_sync_cache/" + key;
  }

  public static void writeJson(String key, Object jsonObject) {
    if (jsonObject != null) {
      try {
        WBLog.debug(TAG, "writeJsonObject key: " + key);
        String string = new Gson().toJson(jsonObject);
        WBLog.debug(TAG, "writeJsonObject string: " + string);
        if (string != null) {
          // getBytes here and new String in readJson both use the platform default charset, so
          // writing and reading stay symmetric.
          writeBytes(key, string.getBytes());
        }
        WBLog.debug(TAG, "writeJsonObject finish " + key);
      } catch (Throwable e) {
        WBLog.logException(e);
      }
    }
  }

  /**
   * Returns null when classType is null, the file is missing or unreadable, or Gson cannot parse
   * the content.
   */
  public static Object readJson(String key, Class classType) {
    Object jsonObject = null;
    if (classType != null) {
      WBLog.debug(TAG, "readJsonObject key: " + key);
      try {
        byte[] data = FileSyncCache.readBytes(key);
        if (data != null) {
          WBLog.debug(TAG, "readJsonObject not null");
          String string = new String(data);
          WBLog.debug(TAG, "readJsonObject string: " + string);
          jsonObject = new Gson().fromJson(string, classType);
          WBLog.debug(TAG, "readJsonObject finish " + key);
        }
      } catch (Throwable e) {
        WBLog.logException(e);
      }
    }
    return jsonObject;
  }
}
