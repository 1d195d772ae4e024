package com.dratevik.wildbirds.modules.common.share;

import android.graphics.Bitmap;

import com.dratevik.wildbirds.utils.IOUtil;

import java.io.ByteArrayOutputStream;

public class ShareUtil {

    /**
     * PNG bytes of the bitmap, as WeChat wants for thumbData.
     *
     * @param needRecycle recycle the bitmap after it is compressed
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        IOUtil.closeQuietly(output);
        return result;
    }
}
