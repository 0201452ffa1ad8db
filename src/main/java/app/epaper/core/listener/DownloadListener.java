package app.epaper.core.listener;

/** Told when an edition download has finished. */
public interface DownloadListener {
    void onDownloadComplete();
}
