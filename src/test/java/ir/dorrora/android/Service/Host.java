package ir.dorrora.android.Service;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.MarketServer;
import terminal.BankPaymentApp;
import terminal.SmartPosApp;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, no app logic: it does what Android and the
 * terminal would do around the app. Each test starts as a fresh app process; AsyncTasks run in
 * place; the app's https://*.example addresses go to the server stand-in on this machine (port
 * in system property "host.server.port"; with none they fail as with no network); the printer
 * stand-in writes into a fresh folder; the terminal's payment and POS app stand-ins answer the
 * app's requests and the POS app's proxy service is bound; and screens are started, followed and
 * read as a user sees them.
 */
public final class Host {
    public static File printerDir;
    public static BankPaymentApp bank;
    public static SmartPosApp pos;
    private static MarketServer server;

    private Host() {
    }

    public static void prepare() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(PicassoProvider.class, "ir.dorrora.android.Service.com.squareup.picasso");
        printerDir = Files.createTempDirectory("printer").toFile();
        System.setProperty("pos.printer.dir", printerDir.getPath());
        if (server != null) {
            server.stop();
            server = null;
        }
        System.clearProperty("host.server.port");
        // a fresh app process: nothing bound, no payment screen registered yet
        for (String[] field : new String[][]{{"invoice", "service"}, {"PaymentHandler", "hiddenprintbutton"}}) {
            try {
                Field held = Class.forName("ir.dorrora.android.Service." + field[0]).getDeclaredField(field[1]);
                held.setAccessible(true);
                held.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (System.getProperty("host.route") == null) {
            System.setProperty("host.route", "on");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Route() : null);
        }
    }

    // the market server stand-in, fresh from its data file, reachable from here on
    public static MarketServer server() throws IOException {
        server = new MarketServer(Paths.get("stubs/server/market.tsv"));
        System.setProperty("host.server.port", String.valueOf(server.start()));
        return server;
    }

    // the terminal's payment and POS apps, with the POS app's proxy service bound on request
    public static void terminal() {
        bank = new BankPaymentApp();
        pos = new SmartPosApp();
        Intent proxy = new Intent().setClassName(SmartPosApp.PACKAGE, SmartPosApp.PROXY);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                proxy, new ComponentName(SmartPosApp.PACKAGE, SmartPosApp.PROXY), pos.proxy());
    }

    // the terminal app that `asker` started for a result answers it
    public static void answer(Activity asker) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(asker).getNextStartedActivityForResult();
        if (BankPaymentApp.ACTION.equals(request.intent.getAction())) {
            shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, bank.answer(request.intent));
        } else {
            shadowOf(asker).receiveResult(request.intent, Activity.RESULT_OK, pos.answer(request.intent));
        }
        idle();
    }

    // https://<name>.example/<path> -> http://127.0.0.1:<stand-in port>/<path>
    static class Route extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (!u.getHost().endsWith(".example")) {
                throw new IOException("no network for " + u.getHost());
            }
            String port = System.getProperty("host.server.port");
            if (port == null) {
                throw new IOException("no server for " + u.getHost());
            }
            return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
        }
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    // the activity that `from` started last, now running, or null
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // for work the app hands to other threads, such as list filters
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // every text the screen shows: labels, typed text or hints, and the words of image buttons
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
