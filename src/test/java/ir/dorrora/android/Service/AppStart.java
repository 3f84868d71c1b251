package ir.dorrora.android.Service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as the launcher would, and prints what each screen shows; then
 * follows the screen it opens, if any. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.prepare();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Host.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        for (int hop = 0; screen != null && hop < 5; hop++) {
            System.out.println("== " + screen.getClass().getSimpleName());
            for (String text : Host.texts(screen)) {
                System.out.println("  " + text);
            }
            Dialog dialog = Host.dialog();
            if (dialog != null) {
                System.out.println("  dialog: " + Host.texts(dialog.getWindow().getDecorView()));
            }
            if (Host.toast() != null) {
                System.out.println("  toast: " + Host.toast());
            }
            screen = Host.follow(screen);
        }
    }
}
