package com.dratevik.wildbirds.core.update;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Helpers for the update download.
 */
public class UpdateUtils {

    /**
     * Last path segment of the url, e.g. "http://host/a/app-1.2.apk?x=1" gives "app-1.2.apk".
     */
    public static String getDownloadFileName(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getLastPathSegment();
    }

    /**
     * Local uri (file://...) DownloadManager keeps for the download, or null if it has none.
     */
    public static String getDownloadedFileUri(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        try {
            cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
