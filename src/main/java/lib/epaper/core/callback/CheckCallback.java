/*
 * Reports whether an edition page check found the page.
 */
package lib.epaper.core.callback;

public interface CheckCallback {
    void onCheckComplete(boolean exists);
}
