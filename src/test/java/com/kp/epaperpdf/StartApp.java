/*
 * Prints what the app shows at launch rather than asserting anything. It starts the stub server,
 * resolves the launcher activity from the package manager's launch intent and builds that activity
 * with the same intent. It then lays out the decor view at 1080 by 20000 and prints its texts.
 * print walks the view tree depth first and skips a hidden view together with its whole subtree.
 * Buttons appear in brackets with a disabled mark, and other text views are indented. The server
 * stops in finally even when setup throws.
 */
package com.kp.epaperpdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import epaper.stub.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the stub server, then the launcher activity of the manifest
 * as the host starts it, and prints the texts its screen shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(8089, new File("stubs/data")).start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            View root = activity.getWindow().getDecorView();
            Screens.layOut(root);
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(root);
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // Returning early also skips every child of a hidden view.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button extends TextView, so it must be tested first or it would print as plain text.
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + (view.isEnabled() ? "]" : "] (disabled)"));
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
