/*
 * Keeps byte arrays keyed by name in memory and writes them to files under a root directory in
 * delayed batches. put and remove only change the in-memory map, mark entries dirty and schedule
 * one sync. After syncDelay the main-thread handler passes flushToDisk to the "thread" service.
 * flushToDisk snapshots dirty entries under memoryLock, then writes or deletes files under
 * pendingLock, so disk work never holds the map lock. get serves from memory first, otherwise
 * reads the file and caches the result. Two shared instances exist, one under internal and one
 * under external files storage, and a cache with no root path ignores put, get, remove and
 * clearAll.
 */
package com.dratevik.wildbirds.core.cache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.wildbirds.WBApplication;
import com.dratevik.wildbirds.core.thread.IThread;
import com.dratevik.wildbirds.utils.Utils;
import com.dratevik.wildbirds.utils.WBLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FileCache {

  private static final String TAG = "FileCache";
  /**
   * Lazily built shared instances, each with its own lock for creation.
   */
  private static FileCache filesDirInstance = null;
  private static Object filesDirLock = new Object();
  private static FileCache externalInstance = null;
  private static Object externalLock = new Object();

  /**
   * Delay in milliseconds before a scheduled flush runs; it is static, so the constructor's change
   * applies to every instance.
   */
  private static long syncDelay = 10000;
  /**
   * Compared against System.nanoTime differences in Entry.isExpired, so this threshold counts
   * nanoseconds.
   */
  private static final long expireTime = 30000;

  private String rootPath;
  private Handler mainHandler;
  /**
   * Set by the first put or remove and cleared when flushToDisk takes its snapshot; it is only
   * read and written under memoryLock, so at most one flush is pending at a time.
   */
  private boolean syncScheduled;
  private HashMap<String, Entry> memoryEntries;
  /**
   * Holds the copies of dirty entries passed from memoryEntries to the disk phase; it is filled
   * and emptied inside one pendingLock block.
   */
  private HashMap<String, Entry> pendingEntries;
  private Object memoryLock;
  private Object pendingLock;
  private boolean enabled;

  public static FileCache getFilesDirCache() {
    // Checked once without the lock and again inside it, so only one instance is built even when
    // several threads race here.
    if (filesDirInstance == null) {
      synchronized (filesDirLock) {
        if (filesDirInstance == null) {
          File filesDir = WBApplication.getAppContext().getFilesDir();
          // A null files directory yields a disabled cache instead of a failure.
          if (filesDir == null) {
            filesDirInstance = new FileCache(null);
          } else {
            filesDirInstance = new FileCache(
                filesDir.getAbsolutePath() + File.separator + "wb_file_cache"
                    + File.separator);
          }
        }
      }
    }
    return filesDirInstance;
  }

  public static FileCache getExternalCache() {
    if (externalInstance == null) {
      synchronized (externalLock) {
        if (externalInstance == null) {
          File externalDir = WBApplication.getAppContext()
              .getExternalFilesDir(null);
          if (externalDir != null) {
            externalInstance = new FileCache(externalDir.getAbsolutePath()
                + File.separator + "wb_file_cache" + File.separator);
          } else {
            externalInstance = new FileCache(null);
          }
        }
      }
    }
    return externalInstance;
  }

  private FileCache(String rootPath) {
    // When Utils.getEnvType() returns 0, the shared delay drops to 2000 ms.
    if (Utils.getEnvType() == 0) {
      syncDelay = 2000;
    }
    syncScheduled = false;
    memoryEntries = new HashMap<String, Entry>();
    pendingEntries = new HashMap<String, Entry>();
    memoryLock = new Object();
    pendingLock = new Object();

    this.rootPath = rootPath;
    enabled = !TextUtils.isEmpty(rootPath);
    // Scheduling is posted to the main looper; the handler only hands the actual flush to a
    // background thread.
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public void put(String key, byte[] bytes) {
    if (!enabled || bytes == null) {
      return;
    }
    // A new Entry starts clean, so it must be marked dirty or the next flush would skip writing
    // it.
    Entry entry = new Entry(key, bytes);
    entry.markDirty();
    synchronized (memoryLock) {
      memoryEntries.put(key, entry);
      // Called inside memoryLock because syncScheduled is guarded by it.
      scheduleSync();
    }
  }

  private void scheduleSync() {
    // Puts made within the delay are merged. For example, with the 10000 ms delay, put("a") and
    // then put("b") 3 s later give one flush about 10 s after the first put, and that flush writes
    // both.
    if (syncScheduled) {
      return;
    }

    syncScheduled = true;
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        IThread threadService = (IThread) ServiceProxyFactory.getBaseProxy()
            .getService("thread");
        threadService.execute(new Runnable() {
          @Override
          public void run() {
            flushToDisk();
          }
        }, "FileCacheSyncUpdate");
      }
    }, syncDelay);
  }

  /**
   * Works in two phases. Under memoryLock, each dirty entry is copied and the original is marked
   * clean with a fresh timestamp, and clean entries past expireTime are dropped. Under
   * pendingLock, the copies are written, or deleted when their value is null, and the pending map
   * is emptied.
   */
  final void flushToDisk() {
    HashMap<String, Entry> newItems = new HashMap<String, Entry>();
    synchronized (memoryLock) {
      Set<String> keys = memoryEntries.keySet();
      if (keys == null) {
        return;
      }

      Iterator<String> keyIter = keys.iterator();
      // Expired keys are gathered during the loop and removed afterwards, because removing from
      // the map while iterating its key set would break the iterator.
      List<String> trash = new ArrayList<String>();
      while (keyIter.hasNext()) {
        String key = keyIter.next();
        Entry entry = memoryEntries.get(key);
        if (entry.dirty) {
          // The copy shares the same byte array and is what gets written, while the memory entry
          // stays cached as clean.
          Entry copyEntry = entry.copy();
          entry.touch();
          newItems.put(key, copyEntry);
        } else if (entry.isExpired()) {
          trash.add(key);
        }
      }

      for (String key : trash) {
        memoryEntries.remove(key);
      }
      // Cleared before the disk phase, so a put that arrives during the writes schedules a new
      // flush.
      syncScheduled = false;
    }

    synchronized (pendingLock) {
      if (!newItems.isEmpty()) {
        pendingEntries.putAll(newItems);
      }

      Set<String> keys = pendingEntries.keySet();
      if (keys != null) {
        for (String key : keys) {
          Entry entry = pendingEntries.get(key);
          // A null value is the marker left by remove and deletes the file.
          if (entry.value == null) {
            deleteFile(key);
          } else {
            writeFile(key, entry.value);
          }
        }
        pendingEntries.clear();
      }
    }
  }

  private void writeFile(String key, byte[] bytes) {
    WBLog.debug(TAG, "writeSync:" + key);
    if (bytes == null) {
      return;
    }

    String path = getFilePath(key);
    if (TextUtils.isEmpty(path)) {
      return;
    }

    File file = new File(path);
    // Any old file is deleted before FileAccesser.write stores the new content; failures are only
    // logged.
    if (file.exists()) {
      file.delete();
    }

    ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
    try {
      boolean rs = FileAccesser.write(path, byteBuffer);
      WBLog.debug(TAG, "FileAccesser.write(path, buffer) " + rs);
    } catch (Exception e) {
      WBLog.logException(e);
    } catch (Throwable e) {
      WBLog.logException(e);
    }
    WBLog.debug(TAG, "writeSync finish:" + key);
  }

  /**
   * On a miss, reads the file outside memoryLock and caches the result as a clean entry even when
   * the value is null, so later misses are served from memory until a flush drops the entry as
   * expired.
   */
  public byte[] get(String key) {
    if (!enabled || TextUtils.isEmpty(key)) {
      return null;
    }
    synchronized (memoryLock) {
      Entry entry = memoryEntries.get(key);
      if (entry != null) {
        return entry.value;
      }
    }

    Entry entry = readFile(key);
    // Another thread may have stored this key while the file was being read; its entry wins, so
    // stale disk data never replaces a newer put.
    synchronized (memoryLock) {
      Entry current = memoryEntries.get(key);
      if (current != null) {
        return current.value;
      }
      memoryEntries.put(key, entry);
    }
    return entry.value;
  }

  private Entry readFile(String key) {
    WBLog.debug(TAG, "read:" + key);
    byte[] value = null;
    try {
      String path = getFilePath(key);
      value = FileAccesser.read(path);
    } catch (Exception e) {
      WBLog.logException(e);
    } catch (Throwable e) {
      WBLog.logException(e);
    }
    return new Entry(key, value);
  }

  public void remove(String key) {
    if (!enabled) {
      return;
    }

    // Removal stores a dirty entry with a null value, so get returns null at once and the next
    // flush deletes the file.
    synchronized (memoryLock) {
      Entry entry = memoryEntries.get(key);
      if (entry == null) {
        entry = new Entry(key, null);
        entry.markDirty();
      } else {
        entry.setData(null);
      }
      memoryEntries.put(key, entry);
      scheduleSync();
    }
  }

  private void deleteFile(String key) {
    WBLog.debug(TAG, "remove:" + key);
    FileAccesser.delete(getFilePath(key));
  }

  private String getFilePath(String key) {
    // rootPath already ends with a separator, so the key is used directly as the file name.
    return rootPath + key;
  }

  /**
   * Deletes only the direct children of the root directory and leaves memoryEntries untouched, so
   * values already cached remain readable through get.
   */
  public void clearAll() {
    if (!enabled) {
      return;
    }
    try {
      File rootDir = new File(rootPath);
      if (rootDir.exists() && rootDir.isDirectory()) {
        File[] files = rootDir.listFiles();
        for (File file : files) {
          if (file == null || !file.exists()) {
            continue;
          }
          file.delete();
        }
      }
    } catch (Exception e) {
      WBLog.logException(e);
    } catch (Throwable e) {
      WBLog.logException(e);
    }
  }

  /**
   * A null value means removed, dirty means not yet written, and the timestamp set by touch drives
   * expiry.
   */
  class Entry {

    String key;
    byte[] value;
    boolean dirty;
    long timestamp;

    Entry(String key, byte[] value) {
      this.key = key;
      this.value = value;
      touch();
    }

    void setData(byte[] data) {
      this.value = data;
      markDirty();
    }

    void markDirty() {
      dirty = true;
    }

    void touch() {
      dirty = false;
      timestamp = System.nanoTime();
    }

    boolean isExpired() {
      // Dirty entries never count as expired, so unwritten data is not dropped from memory.
      return !dirty && (System.nanoTime() - timestamp) >= expireTime;
    }

    Entry copy() {
      return new Entry(key, value);
    }
  }
}
