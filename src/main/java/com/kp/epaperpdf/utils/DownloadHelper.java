/*
 * Queues a download with the system DownloadManager. It fetches the file outside the app, saves it
 * in the public Downloads folder under the given name, and shows a notification both during and
 * after the download.
 */
package com.kp.epaperpdf.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/** Hands a file that a web page offers to Android's DownloadManager. */
public class DownloadHelper {
    private final DownloadManager downloadManager;

    private DownloadHelper(Context context) {
        downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadHelper getInstance(Context context) {
        return new DownloadHelper(context);
    }

    public long enqueueDownload(String url, String fileName, Context context) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // Returns the id DownloadManager assigns, which can later be used to query or cancel the
        // download.
        return downloadManager.enqueue(request);
    }
}
