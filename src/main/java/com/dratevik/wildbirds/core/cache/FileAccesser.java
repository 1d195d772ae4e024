package com.dratevik.wildbirds.core.cache;

import com.dratevik.wildbirds.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Whole-file reads and writes for the file caches.
 */
public class FileAccesser {

    private FileAccesser() {
    }

    /**
     * Writes the remaining bytes of the buffer to the file, creating parent directories.
     *
     * @return true when everything was written
     */
    public static boolean write(String path, ByteBuffer buffer) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            FileChannel channel = out.getChannel();
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            return true;
        } finally {
            IOUtil.closeQuietly(out);
        }
    }

    /**
     * @return the file content, or null when the file does not exist
     */
    public static byte[] read(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel channel = in.getChannel();
            ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
            while (buffer.hasRemaining() && channel.read(buffer) >= 0) {
            }
            return buffer.array();
        } finally {
            IOUtil.closeQuietly(in);
        }
    }

    /**
     * @return true when the file is gone afterwards
     */
    public static boolean delete(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
