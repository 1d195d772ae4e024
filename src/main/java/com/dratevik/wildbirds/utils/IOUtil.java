/*
 * Reads a stream fully into a String or a byte array, and closes a Closeable while discarding any
 * IOException.
 */
package com.dratevik.wildbirds.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 提供一些读写操作的功能接口.
 */
public class IOUtil {

    /**
     * 通过输入流读取数据为字符串
     * @param inputStream 输入流
     * @return 以字符串形式返回的数据
     */
    public static String readString(InputStream inputStream) {
        // Decodes with the platform default charset. Lines are appended without separators, so
        // "a\nb" yields "ab". An IOException during reading stops the loop and returns what was
        // collected so far, and the stream is closed in every case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        try{
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {

            }
        }
        return builder.toString();
    }

    public static void closeQuietly(Closeable closeable){
        if(closeable != null){
            try {
                closeable.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Reads one byte per call until -1 and leaves in open for the caller to close; IOExceptions
     * propagate.
     */
    public static byte[] readBytes(InputStream in) throws IOException{
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int r = -1;
        while((r = in.read()) != -1){
            output.write(r);
        }
        byte[] bytes = output.toByteArray();
        output.close();
        return bytes;
    }
}
