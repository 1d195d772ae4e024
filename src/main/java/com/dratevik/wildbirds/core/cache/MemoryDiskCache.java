/*
 * Stores byte arrays in append-only chunk files under a per-name directory. An in-memory index
 * maps a 64-bit CRC of each key to the chunk, offset, length and reserved capacity of its value.
 * put overwrites the old slot when the new data fits its capacity, otherwise it appends to the
 * current chunk and moves to a new chunk once one passes 1 MiB; get reads exactly the recorded
 * length back. Chunk files are opened lazily and shared through chunkFiles, with each
 * seek-and-read or seek-and-write done while holding that file's lock. The index lives only in
 * memory, so a fresh instance finds nothing even if chunk files remain.
 */
package com.dratevik.wildbirds.core.cache;

import android.content.Context;

import com.dratevik.android.common.ServiceProxyFactory;
import com.dratevik.android.common.utils.ILogger;
import com.dratevik.wildbirds.core.thread.WBThread;
import com.dratevik.wildbirds.utils.LongSparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

 public final class MemoryDiskCache {

  private static final String TAG = "MemoryDiskCache";

  private static final String CHUNK_PREFIX = "chunk_";
  /**
   * 1 MiB. A chunk can end past this size by up to one record, because the size check comes after
   * the write.
   */
  private static final int CHUNK_SIZE = 1 << 20;

  /**
   * Polynomial and initial value for the table-driven CRC in hashKey.
   */
  private static final long crcPolynomial = 0x95AC9329AC4BC9B5L;
  private static final long crcInit = -1;

  private static ILogger logger = null;

  static {
    // Fetched once when the class loads and shared by all instances.
    logger = (ILogger)ServiceProxyFactory.getBaseProxy().getService("common_logger");
  }

  private static boolean crcTableReady = false;
  /**
   * Filled on the first hashKey call. Entry i is i shifted right eight times, XORed with the
   * polynomial whenever the bit shifted out is 1.
   */
  private static long[] crcTable = new long[256];

  private final LongSparseArray<RandomAccessFile> chunkFiles = new LongSparseArray<RandomAccessFile>();

  /**
   * Index keyed by hashed key, guarded by synchronizing on the array itself.
   */
  private LongSparseArray<Record> records;

  /**
   * Chunk that receives appends; it only ever grows.
   */
  private int currentChunk = 0;

  final String directory;

  public MemoryDiskCache(String name, Context ctx) {
    directory = ctx.getFilesDir() + "/MemoryDiskCache/" + name + "/";
    File f = new File(directory);
    if (!f.exists() || !f.isDirectory()) {
      logger.warn(TAG, "create cache directory " + directory);
      if (!f.mkdirs())
        logger.warn(TAG, "Unable to create cache directory " + directory);
    }

    records = new LongSparseArray<Record>();
  }

  private static final long hashKey(String key) {
    // Null and empty keys both hash to 0, so they share one record.
    if (key == null || key.length() == 0)
      return 0;

    if (!crcTableReady) {
      int i, j;
      long part;
      for (i = 0; i < 256; ++i) {
        part = i;
        for (j = 0; j < 8; ++j) {
          final int value = ((int)part & 1);
          if (value != 0)
            part = (part >> 1) ^ crcPolynomial;
          else
            part >>= 1;
        }
        crcTable[i] = part;
      }
      crcTableReady = true;
    }

    long crc = crcInit;
    for (int i = 0, n = key.length(); i < n; ++i) {
      final char c = key.charAt(i);
      // Each step indexes the table with the low byte of crc XOR the char, so only the low 8 bits
      // of each char affect the hash, then shifts crc right by 8.
      crc = crcTable[(((int)crc) ^ c) & 0xff] ^ (crc >> 8);
    }
    return crc;
  }

  public byte[] get(String key) {
    // Returns null when the key has no record or the read fails.
    return readRecord(hashKey(key));
  }

  private byte[] readRecord(long hashedKey) {
    Record rec;
    synchronized (records) {
      rec = records.get(hashedKey);
    }
    if (rec != null) {
      try {
        final RandomAccessFile raf = getChunkFile2(rec.chunk);
        if (raf != null) {
          final byte[] tmp = new byte[rec.length];
          // Seek and read run under the file's lock, so another thread cannot move the file
          // pointer between them.
          synchronized (raf) {
            raf.seek(rec.offset);
            raf.readFully(tmp);
          }
          return tmp;
        }
      } catch (Exception e) {
        logger.warn(TAG, "Unable to read from chunk file");
      }
    }
    return null;
  }

  private boolean contains(String key) {
    return containsRecord(hashKey(key));
  }

  private boolean containsRecord(long hashedKey) {
    Record rec = null;
    synchronized (records) {
      rec = records.get(hashedKey);
    }
    // A record of length 0 counts as absent.
    return rec == null ? false : (rec.length != 0);
  }

  public long put(String key, byte[] data) {
    long hk = hashKey(key);
    writeRecord(hk, data);
    // Returns the hash, which is what remove takes as its argument.
    return hk;
  }

  private void writeRecord(long hashedKey, byte[] data) {
    if (data == null)
      return;
    Record rec = null;
    synchronized (records) {
      rec = records.get(hashedKey);
    }
    // Overwrite in place when the new data fits the old slot; otherwise append.
    if (rec != null && data.length <= rec.capacity) {
      final int chunk = rec.chunk;
      try {
        final RandomAccessFile raf = getChunkFile2(rec.chunk);
        if (raf != null) {
          synchronized (raf) {
            raf.seek(rec.offset);
            raf.write(data);
          }
          synchronized (records) {
            // The slot keeps its original capacity. For example, a first put of 100 bytes gets
            // capacity 100, a later 60-byte put reuses that slot with length 60, and a 120-byte
            // put is appended elsewhere, abandoning the old slot.
            records.put(hashedKey, new Record(chunk, rec.offset, data.length,
                rec.capacity));
          }
          return;
        }
      } catch (Exception e) {
        // If the in-place write throws, execution falls through to the append path below and the
        // key gets a fresh slot.
        logger.warn(TAG, "Unable to read from chunk file");
      }
    }
    final int chunk = currentChunk;
    RandomAccessFile raf = getChunkFile2(chunk);
    if (raf != null) {
      try {
        final int start;
        synchronized (raf) {
          // New data starts at the current file length, cast to int.
          start = (int)raf.length();
          raf.seek(start);
          raf.write(data);
        }
        synchronized (records) {
          records.put(hashedKey, new Record(chunk, start, data.length,
              data.length));
        }
        // For example, start 1,000,000 plus 100,000 bytes ends at 1,100,000, which exceeds
        // 1,048,576, so the next append opens chunk 1.
        if (data.length + start > CHUNK_SIZE)
          ++currentChunk;
      } catch (IOException e) {
        logger.warn(TAG, "Unable to write new entry to chunk file");
      }
    } else {
      logger.warn(TAG, "getChunkFile() returned null");
    }
  }

  public void remove(long hashedKey) {
    synchronized (records) {
      // Only the index entry is dropped; the bytes stay in the chunk file.
      records.remove(hashedKey);
    }
  }

  private RandomAccessFile getChunkFile2(int chunk) {
    RandomAccessFile raf;
    synchronized (chunkFiles) {
      raf = chunkFiles.get(chunk);
    }
    // The file is opened outside the lock. If another thread registered this chunk in the
    // meantime, the new handle is closed and the existing one returned, so each chunk keeps a
    // single shared handle.
    if (raf == null) {
      final String path = directory + "/" + CHUNK_PREFIX + chunk;
      try {
        File chunkFile = new File(path);
        if (!chunkFile.exists()) {
          try {
            chunkFile.createNewFile();
          } catch (Exception e) {
            System.out.println();
          }
        }
        raf = new RandomAccessFile(path, "rw");
      } catch (FileNotFoundException e) {
        logger.warn(TAG, "Unable to create or open the chunk file " + path);
        logger.logThrowable(e);
      }
      synchronized (chunkFiles) {
        final RandomAccessFile existing = chunkFiles.get(chunk);
        if (existing != null) {
          if (raf != null) {
            try {
              raf.close();
            } catch (IOException e) {
              logger.warn(TAG, "Unable to close chunk file");
            }
          }
          raf = existing;
        } else {
          chunkFiles.put(chunk, raf);
        }
      }
    }
    return raf;
  }

  public void destroy() {
    // Closing and deleting run on a separate thread, so destroy returns before the files are gone.
    new WBThread("MemoryDiskCache.destroy") {
      @Override
      public void run() {
        closeAllChunks();
        deleteRecursively(directory);
      }
    }.start();
  }

  public void closeAllChunks() {
    synchronized (chunkFiles) {
      final int N = chunkFiles.size();
      for (int i = 0; i < N; i++) {
        try {
          chunkFiles.valueAt(i).close();
        } catch (Exception e) {
          logger.warn(TAG, "Unable to close chunk file");
        }
      }
      // Emptied so that later reads and writes reopen chunk files on demand.
      chunkFiles.clear();
    }
  }

  /**
   * Deletes children before the directory itself. It returns false only for a null path and true
   * otherwise, without checking the results of the delete calls.
   */
  public static boolean deleteRecursively(String file1) {
    if (file1 == null)
      return false;
    boolean ret = false;
    File ft = new File(file1);
    if (!ft.exists()) {
      ret = true;
    } else if (!ft.isDirectory()) {
      ft.delete();
      ret = true;
    } else {
      if (!file1.endsWith("/"))
        file1 += "/";
      String[] tmpf = ft.list();
      if (tmpf == null)
        return true;

      for (int i = 0; i < tmpf.length; i++) {
        deleteRecursively(file1 + tmpf[i]);
      }
      ft.delete();
      ret = true;
    }
    return ret;
  }

  /**
   * Immutable slot descriptor: length bytes used out of capacity bytes reserved at offset in
   * chunk.
   */
  static final class Record {
    public final int chunk;
    public final int offset;
    public final int length;
    public final int capacity;

    public Record(int chunk, int offset, int length, int capacity) {
      this.chunk = chunk;
      this.offset = offset;
      this.length = length;
      this.capacity = capacity;
    }
  }
}
