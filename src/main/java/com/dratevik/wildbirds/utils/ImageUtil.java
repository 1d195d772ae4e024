/*
 * Static helpers for Android bitmaps: bounds-only decodes that read the size, type or squareness
 * of a file or content Uri, and sampled decodes that shrink large images and turn them upright by
 * their EXIF orientation. Other helpers scale a bitmap to fit a box, save JPEGs, load app icons
 * and send a crop request. Most decoders run BitmapFactory twice: first with inJustDecodeBounds to
 * learn the pixel size, then with an inSampleSize derived from that size. The two AsyncTask
 * subclasses decode a Uri off the main thread and pass the result to a LoadImageCallback in
 * onPostExecute. Most failures are logged through WBLog and reported as null, false or 1.
 */
package com.dratevik.wildbirds.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dratevik.wildbirds.WBApplication;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The util class for image operation
 */
public class ImageUtil {
    public static final int maxWidth = 670;

    public static final int maxHeight = 800;

    /**
     * The default max size of a loaded app icon
     */
    public static final int iconSize = 44;

    public static final int thumbSize = 194;

    /**
     * Read the max scale ratio of the image according to the given bounds
     *
     * @param imageWidth      The width of the original image
     * @param imageHeight     The height of the original image
     * @param maxScreenWidth  The max width
     * @param maxScreenHeight The max height
     * @return The larger of the width ratio and the height ratio
     */
    public static double maxScaleRatio(int imageWidth, int imageHeight,
                                       int maxScreenWidth, int maxScreenHeight) {

        // Multiplying by 1.0 forces floating-point division, so 1000 / 670 gives about 1.49
        // instead of 1.
        double widthRatio = imageWidth * 1.0 / maxScreenWidth;
        double heightRatio = imageHeight * 1.0 / maxScreenHeight;

        // The larger ratio is the one that makes both sides fit. For a 1340x800 image in a 670x800
        // box, widthRatio is 2.0 and heightRatio is 1.0, so 2.0 is returned; a result below 1
        // means the image already fits.
        return widthRatio < heightRatio ? heightRatio : widthRatio;

    }

    /**
     * @param source    the bitmap to scale
     * @param maxWidth  the maxWidth of the scale bitmap
     * @param maxHeight the maxHeight of the scale bitmap
     * @return scale Bitmap
     */
    public static synchronized Bitmap scaleBitmap(final Bitmap source, int maxWidth, int maxHeight) {
        if (source == null) {
            return null;
        }

        // The method holds the ImageUtil class lock, so concurrent callers scale one at a time.
        // Dividing both sides by the same ratio keeps the aspect ratio: 1340x800 fitted to 670x800
        // becomes 670x400, and a ratio below 1 enlarges the bitmap until one side meets its bound.
        // The final false turns off filtering.
        double ratio = maxScaleRatio(source.getWidth(), source.getHeight(), maxWidth, maxHeight);

        return Bitmap.createScaledBitmap(source, (int) (source.getWidth() / ratio),
                (int) (source.getHeight() / ratio), false);
    }


    /**
     * 将浮点数f1乘以f2四舍五入
     */
    public static int roundProduct(float f1, float f2) {
        // Adding 0.5 before the int cast rounds half up for non-negative products, so 1.5 * 3 =
        // 4.5 becomes 5; the cast truncates toward zero, so negative values do not round the same
        // way.
        float mul = f2 * f1;
        int result = (int) (mul + 0.5f);
        return result;
    }

    /**
     * 将浮点数f2除以f1四舍五入
     */
    public static int roundQuotient(float f1, float f2) {
        // The order is reversed from the parameter list: f2 is divided by f1, so roundQuotient(4,
        // 10) computes 10 / 4 = 2.5 and returns 3.
        float quotient = f2 / f1;
        int result = (int) (quotient + 0.5f);
        return result;
    }

    /**
     * 加载app的图标
     *
     * @param packageName 包名称
     * @return app的图标
     */
    public static Bitmap loadAppIcon(String packageName) {
        return loadAppIcon(packageName, iconSize);
    }

    /**
     * 加载app的图标
     *
     * @param packageName 包名称
     * @param maxSize     所设图标大小的宽度和高度的最大值
     * @return app的图标
     */
    public static Bitmap loadAppIcon(String packageName, int maxSize) {
        Drawable drawable = null;
        try {
            // Any failure in the package lookup, such as an unknown name, is logged and leaves
            // drawable null, so the method returns null.
            drawable = WBApplication.getAppContext().getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e1) {
            WBLog.logException(e1);
        }
        Bitmap bitmap = null;
        // Only BitmapDrawable icons produce a bitmap; any other Drawable subclass falls through
        // and the method returns null.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap icon = ((BitmapDrawable) drawable).getBitmap();
            if (icon != null) {
                // 当宽高都小于最大的size时，不缩放
                if (icon.getWidth() < maxSize && icon.getHeight() < maxSize) {
                    // Drawing onto a fresh ARGB_8888 bitmap gives the caller its own copy at the
                    // original size, not the drawable's bitmap.
                    bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    canvas.drawBitmap(icon, 0, 0, paint);
                } else {
                    // Icons with either side at or above maxSize are fitted into a maxSize square:
                    // an 88x66 icon with the default 44 has ratio 2.0 and becomes 44x33.
                    bitmap = scaleBitmap(icon, maxSize, maxSize);
                }
                // A recycled result is treated the same as no icon.
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * The size, dimensions and type of an image file
     */
    public static final class ImageProperty {
        public int width;
        public int height;
        public long fileSize;
        public String mimeType;
    }


    /**
     * 读取指定图片文件的属性，包括文件大小、图片宽度、高度和类型
     */

    public static ImageProperty readImageProperty(String filePath) {
        ImageProperty property = null;
        // Returns null for an empty path or a path that is not an existing regular file. A file
        // that exists but is not an image still yields a property, holding whatever sizes the
        // bounds decode reported.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth, outHeight and outMimeType are filled
                // in and no pixel memory is allocated.
                BitmapFactory.decodeFile(filePath, options);
                // The extension after the last dot is the fallback type; if there is no dot,
                // lastIndexOf gives -1 and the whole path is used.
                String mimeType = filePath.substring(filePath.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(options.outMimeType)) {
                    // A decoded type such as "image/png" is cut to its subtype "png", which
                    // replaces the extension.
                    int index = options.outMimeType.lastIndexOf("/");
                    mimeType = options.outMimeType.substring(index + 1);
                }
                property = new ImageProperty();
                property.fileSize = file.length();
                property.width = options.outWidth;
                property.height = options.outHeight;
                property.mimeType = mimeType;
            }
        }
        return property;
    }

    /**
     * 使用BitmapFactory.Options获得图片文件宽高中较小的值
     *
     * @param filePath 输入图片的完整路径
     * @return 返回图片高度和宽度中较小的值
     */
    public static int getImageMinSide(String filePath) {
        // Only the image header is read; the path is passed straight to the decoder without an
        // existence check.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return Math.min(options.outHeight, options.outWidth);
    }

    /**
     * 判断文件与之对应的图片宽高是否相等
     *
     * @param filePath 输入图片的完整路径
     * @return true -- 是方形图片文件;false -- 否
     */
    public static boolean isSquareImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outHeight == options.outWidth;
    }

    /**
     * 判断本地图片是否是正方
     */
    public static boolean isSquareImage(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        final ContentResolver contentResolver = WBApplication.getAppContext()
                .getContentResolver();

        InputStream is = null;
        try {
            is = contentResolver.openInputStream(uri);
            // The bounds decode reads through the ContentResolver, so it also works for images the
            // app can reach only by Uri.
            BitmapFactory.decodeStream(is, null, options);
        } catch (Throwable e) {
            WBLog.logException(e);
            // Any failure while opening or reading the stream reports the image as not square; the
            // finally block still closes the stream.
            return false;
        } finally {
            IOUtils.closeQuietly((Closeable) is);
        }
        return options.outHeight == options.outWidth;

    }

    /**
     * 保存图片到指定路径
     *
     * @param path        文件存放路径
     * @param isDirectory true -- path表示一个文件夹路径，图片在此路径下创建；false -- path表示图片的存放路径
     * @param bitmap      要存储的图片
     * @return 图片保存的路径
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static String saveBitmap(String path, boolean isDirectory, Bitmap bitmap)
            throws FileNotFoundException, IOException {
        File file;
        if (isDirectory) {
            File dir = new File(path);
            // In directory mode the file is named by the current local time to the second plus
            // ".jpg", so two saves in the same second to the same directory get the same name, and
            // the later one replaces the earlier file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String filename = sdf.format(date) + ".jpg";
            if (!dir.exists()) {
                FileUtils.getInstance().createDirs(dir);
            }
            file = new File(dir, filename);
        } else {
            file = new File(path);
            // In file mode, missing parent directories are created before the stream is opened.
            if (!file.getParentFile().exists()) {
                FileUtils.getInstance().createDirs(file.getParentFile());
            }
        }
        FileOutputStream fos = new FileOutputStream(file);
        // The bitmap is always written as JPEG at quality 70, whatever extension the given path
        // has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        IOUtils.closeQuietly(fos);
        return file.getPath();
    }


    /**
     * 读文件，按指定的宽度和高度大小采样生成bitmap，并按EXIF方向旋转
     */
    public static Bitmap loadSampledBitmap(final String filePath, final int displayWidth,
                                           final int displayHeight) {
        return decodeSampled(filePath, displayWidth, displayHeight, false);
    }

    /**
     * 读文件，按指定的宽度和高度大小采样生成bitmap，采样后的宽高均不小于指定值
     */
    public static Bitmap loadFillBitmap(final String filePath, int displayWidth,
                                        int displayHeight) {
        return decodeSampled(filePath, displayWidth, displayHeight, true);
    }

    private static Bitmap decodeSampled(final String filePath, int displayWidth,
                                        int displayHeight, boolean fill) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inInputShareable = true;
        options.inPurgeable = true;
        BitmapFactory.decodeFile(filePath, options);
        // The EXIF rotation is read before the target size is used, because the decoded pixels
        // keep their stored orientation until rotateBitmap runs.
        int exifRotation = readExifRotation(filePath);
        int width = options.outWidth;
        int height = options.outHeight;
        // For a quarter or three-quarter turn the target is swapped to match the unrotated pixels,
        // so a 600x800 display area is compared with the stored image as 800x600.
        if (exifRotation == 90 || exifRotation == 270) {
            int temp = displayWidth;

            displayWidth = displayHeight;
            displayHeight = temp;
        }
        // The rate that needs to reduce
        if (fill) {
            // Fill mode takes the smaller ratio so both decoded sides stay at least the target
            // size: 4000x3000 into 1000x1000 gives min(4, 3) = 3.
            options.inSampleSize = (int) Math.min((float) width / displayWidth,
                    (float) height / displayHeight);
        } else {
            // Fit mode takes the larger ratio so both sides fit: the same 4000x3000 into 1000x1000
            // gives max(4, 3) = 4. The float is truncated to int, so a source smaller than the
            // target gives 0, which the decoder treats like 1.
            options.inSampleSize = (int) Math.max((float) width / displayWidth,
                    (float) height / displayHeight);
        }
        // Clearing inJustDecodeBounds makes the second decode allocate pixels at the sample size
        // just set.
        options.inJustDecodeBounds = false;
        // rotateBitmap recycles the unrotated decode when it makes a rotated copy, and passes a
        // null decode through as null.
        return rotateBitmap(BitmapFactory.decodeFile(filePath, options), exifRotation);
    }


    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Mirrored orientations, a missing
     * tag and an unreadable file all give 0.
     */
    public static int readExifRotation(String filePath) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            WBLog.logException(e);
        }
        return rotation;
    }

    /**
     * Returns null for a null or recycled source; a rotation of 0 returns the same instance.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation) {
        Bitmap bitmap = null;
        if (source != null && !source.isRecycled()) {
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Passing true filters the rotated pixels; for 90 or 270 degrees the result's
                // width and height are swapped.
                bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                        matrix, true);
                // The source is recycled only when createBitmap made a new bitmap, so after a
                // rotation callers must not use the bitmap they passed in.
                if (bitmap != source) {
                    source.recycle();
                }
            } else {
                bitmap = source;
            }
        }
        return bitmap;
    }


    /**
     * 通过Uri读取图片长边与短边之比，失败时返回1
     */
    public static float getAspectRatio(ContentResolver resolver, Uri uri) {
        InputStream is = null;
        try {
            is = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // Long side over short side, so 1200x800 and 800x1200 both give 1.5.
            return height > width ? (float) height / width : (float) width / height;
        } catch (Throwable e) {
            WBLog.logException(e);
        } finally {
            IOUtils.closeQuietly((Closeable) is);
        }
        // Reached only after an exception, so 1 stands for an unknown ratio.
        return 1f;
    }

    public static Bitmap decodeBytes(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // get() is called while the decode result is still strongly held on this line, so it
        // returns that bitmap. The result is null if the bytes do not decode.
        Bitmap photo = (new SoftReference<Bitmap>(BitmapFactory.decodeStream(bais, null,
                options))).get();
        if (null != bais) {
            try {
                bais.close();
            } catch (IOException e) {
                WBLog.logException(e);
            }
        }
        return photo;
    }


    /**
     * 异步加载图片
     *
     * @param context  Application的上下文
     * @param imageUri 要加载的图片URI
     * @param callback 回调
     */
    public static void loadImageAsync(Context context, Uri imageUri, LoadImageCallback callback) {
        // execute() runs doInBackground on the AsyncTask executor and onPostExecute on the main
        // thread, so the callback runs there; execute must be called from the main thread.
        LoadImageUriTask task = new LoadImageUriTask(context, imageUri, callback);
        task.execute();
    }

    /**
     * 异步加载缩微图
     *
     * @param context  Application的上下文
     * @param imageUri 要加载的图片URI
     * @param callback 回调
     */
    public static void loadSmallImageAsync(Context context, Uri imageUri, LoadImageCallback callback) {
        // Same flow as loadImageAsync, but the decode is bounded to 300x300 through
        // loadBitmapFromUri and reads content Uris only.
        LoadSmallPicTask task = new LoadSmallPicTask(context, imageUri, callback);
        task.execute();
    }

    /**
     * Returns without doing anything if the activity or either Uri is null. The cropped image is
     * written to distUri, and the result arrives in onActivityResult under requestCode.
     */
    public static void startCrop(Activity activity, Uri sourceUri, Uri distUri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        if (activity == null || sourceUri == null || distUri == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra("crop", "true");
            // Each aspect and output extra is sent only when it is positive, so 0 leaves that
            // value to the crop activity.
            if (aspectX > 0) {
                intent.putExtra("aspectX", aspectX);
            }
            if (aspectY > 0) {
                intent.putExtra("aspectY", aspectY);
            }
            if (outputX > 0) {
                intent.putExtra("outputX", outputX);
            }
            if (outputY > 0) {
                intent.putExtra("outputY", outputY);
            }
            intent.putExtra("scale", true);
            intent.putExtra("scaleUpIfNeeded", true);
            // With return-data false the bitmap is kept out of the result Intent; the output extra
            // below names where it is written instead.
            intent.putExtra("return-data", false);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("output", distUri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            WBLog.logException(e);
        }
    }

    /**
     * 异步加载图片的回调
     */
    public interface LoadImageCallback {
        /**
         * 加载结束后会回调本方法
         *
         * @param bitmap 加载出的Bitmap
         */
        public void onImageLoaded(final Bitmap bitmap);
    }

    /**
     * 按照uri加载图片
     */
    static class LoadImageUriTask extends AsyncTask<Void, Void, Bitmap> {

        private final Uri uri;

        private final Context context;

        private LoadImageCallback callback;

        public LoadImageUriTask(Context context, Uri uri, LoadImageCallback callback) {
            this.uri = uri;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on a background thread; loadBitmap ignores params and reads from uri.
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        protected Bitmap loadBitmap(Void... params) {
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                // Uris whose scheme starts with "http" are read over the network with
                // URL.openStream; every other scheme goes through the ContentResolver. A Uri
                // without a scheme throws inside the try and yields null.
                if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https")) {
                    URL url = new URL(uri.toString());
                    in = url.openStream();
                    // Decodes at full size, with no sampling.
                    bitmap = BitmapFactory.decodeStream(in);

                } else {
                    ContentResolver contentResolver = context.getContentResolver();
                    in = contentResolver.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in);
                }

            } catch (Throwable e) {
                WBLog.logException(e);
            } finally {
                IOUtils.closeQuietly((Closeable) in);
            }
            return bitmap;
        }

        /**
         * callback must be non-null; it receives null when loading failed.
         */
        protected void deliverBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            callback.onImageLoaded(bitmap);
        }
    }

    /**
     * 缩微图异步加载
     */
    static class LoadSmallPicTask extends AsyncTask<Void, Void, Bitmap> {

        private final Uri uri;

        private final Context context;

        private LoadImageCallback callback;

        public LoadSmallPicTask(Context context, Uri uri, LoadImageCallback callback) {
            this.uri = uri;
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        protected Bitmap loadBitmap(Void... params) {
            Bitmap bitmap = null;
            // Fixed 300x300 bound for the thumbnail decode.
            bitmap = loadBitmapFromUri(context, uri, 300, 300);
            return bitmap;
        }

        protected void deliverBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            callback.onImageLoaded(bitmap);
        }
    }

    /**
     * 读取图片边界后重新打开Uri解码图片，失败时返回null
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        Bitmap result = null;
        InputStream is = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            is = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, opt);
            // The first decode consumed the stream, so the Uri is reopened below before the sampled
            // decode.
            opt.inSampleSize = (int) maxScaleRatio(opt.outWidth, opt.outHeight, maxWidth, maxHeight);
            // The sample size set above is maxScaleRatio truncated to int. For example, 1200x900
            // into 300x300 gives a ratio of 4.0, so inSampleSize is 4 and the bitmap is 300x225;
            // an image already inside the bound gets 0 and decodes at full size.
            opt.inJustDecodeBounds = false;

            // The bounds stream is closed before the Uri is opened again for the pixel decode; the
            // finally block closes the second stream.
            IOUtils.closeQuietly((Closeable) is);
            is = context.getContentResolver().openInputStream(uri);
            result = BitmapFactory.decodeStream(is, null, opt);
        } catch (Throwable e) {
            WBLog.logException(e);
        } finally {
            IOUtils.closeQuietly((Closeable) is);
        }
        return result;
    }
}
