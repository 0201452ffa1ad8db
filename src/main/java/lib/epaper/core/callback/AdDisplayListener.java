package lib.epaper.core.callback;

/** The host of the paper screen, which shows an interstitial when asked. */
public interface AdDisplayListener {
    void showAd();
}
