package app.epaper.core.network;

import android.content.Context;
import android.os.Handler;

import okhttp3.Headers;

/**
 * Receives a response on the main thread. The body is null for a 304, an error code or a failed
 * call; the headers are null for a failed call.
 */
public abstract class ResponseCallback<T> {
    private final Handler mainHandler;

    public ResponseCallback(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    protected abstract void onResponse(T body, Headers headers);

    void deliver(T body, Headers headers) {
        mainHandler.post(() -> onResponse(body, headers));
    }
}
