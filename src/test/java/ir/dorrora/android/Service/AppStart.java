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
 * Starts the app in its host, as the launcher would, with the market server stand-in, and prints
 * what each screen shows; on the login screen it logs in as the stand-in's seller, and it follows
 * the screen that opens, if any. Run by the README's start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.prepare();
        String phone = Host.server().users.get(0).get("phone");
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
            if (screen.findViewById(R.id.login_phone) != null) {
                System.out.println("  (types " + phone + " and logs in)");
                Host.type(screen, R.id.login_phone, phone);
                Host.click(screen.findViewById(R.id.login_button));
            }
            screen = Host.follow(screen);
        }
    }
}
