/*
 * Issues asynchronous GET requests to the app's server and passes each result to a
 * ResponseCallback. The synch request is built from the base_url string resource, while the banner
 * and edition requests take full URLs from the caller. All three go through one shared OkHttp
 * client and the same delivery rule: body text only for status 200, headers for any answered call,
 * and nulls when the call fails.
 */
package app.epaper.core.network;

import android.content.Context;

import com.kp.epaperpdf7.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Reads the app's server: the synch data at the base URL setting, then the lists it names. */
public class ApiClient {
    /**
     * Static, so every short-lived ApiClient shares one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final String baseUrl;

    private ApiClient(Context context) {
        baseUrl = context.getString(R.string.base_url);
    }

    public static ApiClient getInstance(Context context) {
        return new ApiClient(context);
    }

    /** Sends the stored Last-Modified back as If-Modified-Since, so an unchanged file gives 304. */
    public void fetchSynchData(String lastModified, ResponseCallback<String> callback) {
        Request.Builder request = new Request.Builder().url(baseUrl + "synch.json");
        if (lastModified != null) request.header("If-Modified-Since", lastModified);
        enqueue(request.build(), callback);
    }

    public void fetchBanner(String url, ResponseCallback<String> callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public void fetchEditions(String url, ResponseCallback<String> callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    private void enqueue(Request request, ResponseCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.deliver(null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response releases its connection even when the body is not read, as
                // for a 304 or an error code.
                try (Response body = response) {
                    callback.deliver(response.code() == 200 ? body.body().string() : null, response.headers());
                }
            }
        });
    }
}
