/*
 * Fills the URL template passed as the first parameter with DateTokens.getDate() and page 1, then
 * sends a HEAD request for it on a shared OkHttpClient. A 2xx answer counts as found.
 * onPostExecute hands the result to the callback on the main thread. Any exception, from the
 * network or from a malformed URL, is logged with the paper code and reported as false.
 */
package lib.epaper.core.task;

import android.os.AsyncTask;

import com.kp.epaperpdf.utils.DateTokens;
import com.kp.epaperpdf.utils.Logger;

import lib.epaper.core.callback.CheckCallback;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Checks off the main thread whether an edition's first page exists for the chosen date. */
public class UrlCheckTask extends AsyncTask<String, Void, Boolean> {
    /**
     * One static client serves every task, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final CheckCallback callback;
    private final int newspaperCode;

    public UrlCheckTask(CheckCallback callback, int newspaperCode) {
        this.callback = callback;
        this.newspaperCode = newspaperCode;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        String url = DateTokens.fillUrl(urls[0], DateTokens.getDate(), 1);
        // A HEAD request fetches headers only, and try-with-resources closes the response.
        try (Response response = client.newCall(new Request.Builder().url(url).head().build()).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            Logger.logError("Check failed for paper " + newspaperCode + ": " + url, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean exists) {
        callback.onCheckComplete(exists);
    }
}
