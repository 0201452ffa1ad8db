package com.kp.epaperpdf.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class NewsUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static boolean isNull(Object value) {
        return value == null;
    }

    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static String toUtf8(String text) {
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /** Writes a file of the app's own internal storage, such as edition.json. */
    public static void writeInternalFile(Context context, byte[] data, String fileName) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data);
        } catch (IOException e) {
            Logger.logError("Could not write " + fileName, e);
        }
    }

    /** The text of an internal file, or null when there is none. */
    public static String readInternalFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) read += in.read(data, read, data.length - read);
            return new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.logError("Could not read " + fileName, e);
            return null;
        }
    }

    /** The date that many days from today, as yyyy-MM-dd. */
    public static String formatDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The folder that holds one folder per date of downloaded editions; ends in "/". */
    public static String getDocumentsDirPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + Environment.DIRECTORY_DOCUMENTS + "/EPaper/";
    }

    /** Deletes the date folders older than the given number of days. */
    public static void deleteOldFiles(int days) {
        File[] folders = new File(getDocumentsDirPath()).listFiles();
        if (folders == null) return;
        String oldest = formatDate(-days);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        for (File folder : folders) {
            try {
                format.parse(folder.getName());
            } catch (ParseException e) {
                continue;
            }
            if (folder.isDirectory() && folder.getName().compareTo(oldest) < 0) deleteRecursively(folder);
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteRecursively(child);
        file.delete();
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /** The edition list as the server sends it; it is plain JSON and is handed on as it is. */
    public static String decodeEpaperUrl(String text, Context context) {
        return text;
    }

    /** The banner list as the server sends it; it is plain JSON and is handed on as it is. */
    public static String decodeBannerUrl(String text, Context context) {
        return text;
    }
}
