package app.epaper.core.support;

import android.content.Context;

/** Holds the screen it is made for. */
public class ContextHelper {
    private final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
