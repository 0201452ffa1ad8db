/*
 * Runs one download at a time on IntentService's worker thread. For each page from startCount to
 * count, it fills the edition URL's {date} and {page}, fetches that PDF and imports its pages into
 * one joined document. It then saves the joined document in the date's folder. The local broadcast
 * goes out after every attempt, whether or not the save happened.
 */
package com.kp.epaperpdf.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kp.epaperpdf.bean.ServerEpaperListBean;
import com.kp.epaperpdf.utils.DateTokens;
import com.kp.epaperpdf.utils.Logger;
import com.kp.epaperpdf.utils.NewsUtils;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the chosen pages of an edition, joins them into one PDF in the date's folder and
 * tells the screens with the local broadcast "download_complete_fix".
 */
public class DownloaderService extends IntentService {
    private static final OkHttpClient client = new OkHttpClient();

    public DownloaderService() {
        super("DownloaderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String date = intent.getStringExtra("date");
        String paperName = intent.getStringExtra("npname");
        ServerEpaperListBean.Item item = (ServerEpaperListBean.Item) intent.getSerializableExtra("bean");
        // Example: paper P, edition title T and date D give D/P_T_D.pdf inside the documents
        // folder. This is the path EditionGridAdapter rebuilds from the name P_T.
        File target = new File(NewsUtils.getDocumentsDirPath() + date + "/" + paperName + "_"
                + item.getDisplayTitle() + "_" + date + ".pdf");
        // PDFBox-Android needs its resources initialised before any document is loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        List<PDDocument> pages = new ArrayList<>();
        try (PDDocument joined = new PDDocument()) {
            for (int page = item.getStartCount(); page <= item.getCount(); page++) {
                String url = DateTokens.fillUrl(item.getUrl(), date, page);
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A single failed page aborts the whole edition: the catch logs it and no file
                    // is written.
                    if (!response.isSuccessful()) throw new IllegalStateException(response.code() + " for " + url);
                    PDDocument document = PDDocument.load(response.body().bytes());
                    // Each source document stays open until after the save, because imported pages
                    // still refer to it. The finally block closes them.
                    pages.add(document);
                    for (PDPage pdPage : document.getPages()) joined.importPage(pdPage);
                }
            }
            target.getParentFile().mkdirs();
            joined.save(target);
        } catch (Exception e) {
            Logger.logError("Download of " + target.getName() + " failed", e);
        } finally {
            for (PDDocument document : pages) {
                try {
                    document.close();
                } catch (Exception ignored) {
                }
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("download_complete_fix"));
    }
}
