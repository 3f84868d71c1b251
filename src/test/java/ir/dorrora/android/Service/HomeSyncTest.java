/*
 * Robolectric tests of what the home screen's sync with the market server leaves behind. They
 * cover the market day and time, stored products and sellers, updates on a second sync, the
 * inactive-account warning, the closed-market overlay and the update download. Each test edits the
 * server's maps, starts home and reads the screens, the toast and the local tables. Where a test
 * changes the data between runs, it starts home a second time.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeSyncTest {
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Seed.user();
        server = Host.server();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Builds a map from the key column to the value column over the cursor's remaining rows. A
     * repeated key keeps its last value, and the cursor is left exhausted rather than closed.
     */
    private static Map<String, String> stored(Cursor cursor, String key, String column) {
        Map<String, String> values = new HashMap<>();
        while (cursor.moveToNext()) {
            values.put(cursor.getString(cursor.getColumnIndexOrThrow(key)), cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    @Test
    public void syncShowsTheMarketDayAndStoresProductsAndSellers() {
        Activity home = Host.start(home.class);
        // Home and the stock screen both show the market date and time as served, written in
        // Persian digits.
        assertEquals("۱۴۰۵/۰۹/۲۶, پنجشنبه", text(home, R.id.today_date));
        assertEquals("۰۵:۳۰", text(home, R.id.market_time));
        Activity stock = Host.start(storage.class);
        assertEquals("۱۴۰۵/۰۹/۲۶, پنجشنبه", text(stock, R.id.navtoday_date));
        assertEquals("۰۵:۳۰", text(stock, R.id.navmarket_time));
        // Products are keyed by title and sellers by phone; myprice and category come from the
        // sync, and sellers are stored in businessCustomers.
        assertEquals("12000", stored(Seed.data().getAllProducts(), "title", "myprice").get("سیب"));
        assertEquals("6", stored(Seed.data().getAllProducts(), "title", "category").get("گوجه"));
        assertEquals("14", stored(Seed.data().getMyBusinessCustomers(), "phone", "idcode").get("09131111111"));
        // The toast confirms that the products loaded successfully.
        assertEquals("محصولات با موفقیت بارگذاری شد", Host.toast());
    }

    @Test
    public void productSyncUpdatesChangedAndHidesInvisibleProducts() {
        // Server product 1 already has max_price 1250000 when the first sync runs.
        server.products.get(1).put("max_price", "1250000");
        Host.start(home.class);
        DataBase.MyDataManager data = Seed.data();
        // Sets a local myprice on productid 2 between the two syncs.
        data.updateData("product_new", "myprice", "1180000", "productid = ?", new String[]{"2"});
        server.products.get(0).put("max_price", "13000");
        server.products.get(1).put("storage", "25");
        server.products.get(2).put("show_status", "invisible");
        // On the second sync, the untouched product's myprice follows the new max_price of 13000.
        // The locally priced product keeps 1180000 but takes the new storage of 25, and the
        // product marked invisible no longer appears in getAllProducts.
        Host.start(home.class);
        Map<String, String> myprice = stored(Seed.data().getAllProducts(), "title", "myprice");
        assertEquals("13000", myprice.get("سیب"));
        assertEquals("1180000", myprice.get("پرتقال"));
        assertEquals("25", stored(Seed.data().getAllProducts(), "title", "storage").get("پرتقال"));
        assertFalse(myprice.containsKey("خیار"));
        assertEquals("محصولات جدید بروز رسانی شد", Host.toast());
    }

    @Test
    public void sellerSyncUpdatesSellersAndRemovesOthers() {
        Host.start(home.class);
        // A changed last name is stored joined to the first name; a seller whose role changes to
        // buyer is removed.
        server.businessCustomers.get(0).put("last_name", "احمدی نژاد");
        server.businessCustomers.get(1).put("role", "خریدار");
        Host.start(home.class);
        Map<String, String> names = stored(Seed.data().getMyBusinessCustomers(), "phone", "name");
        assertEquals("مهدی احمدی نژاد", names.get("09131111111"));
        assertFalse(names.containsKey("09132222222"));
    }

    @Test
    public void inactiveAccountWarnsAndBlocksTheTiles() {
        // An inactive account shows the server's warning_message in a dialog, and afterwards the
        // storage tile shows the warning again instead of opening.
        server.users.get(0).put("activity", "inactive");
        server.users.get(0).put("warning_message", "حساب شما غیرفعال است");
        Activity home = Host.start(home.class);
        assertEquals("حساب شما غیرفعال است", ((TextView) Host.dialog().findViewById(R.id.warning_message)).getText().toString());
        Host.dialog().dismiss();
        Host.click(home.findViewById(R.id.storageIcon));
        assertTrue(Host.dialog().findViewById(R.id.warning_message) != null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void closedMarketShowsTheOverlayAndTheTilesSaySo() {
        // A remain_time of -1 marks the market as closed: the overlay becomes visible, the market
        // time text changes to a closed notice, and the sale tile answers with only a toast.
        server.market.put("remain_time", "-1");
        Activity home = Host.start(home.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.overlay).getVisibility());
        assertEquals("میدان تره بار شیراز تعطیل است", text(home, R.id.market_time));
        Host.click(home.findViewById(R.id.saleIcon));
        assertEquals("میدان تره بار شیراز هم اکنون تعطیل است", Host.toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndDownloadsIt() throws Exception {
        // The app treats apkversion 22 as newer, so home shows the update dialog, queues one
        // download and shows a toast.
        server.market.put("apkversion", "22");
        Activity home = Host.start(home.class);
        assertTrue(Host.dialog().isShowing());
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(ShadowToast.showedToast("دانلود جدیدترین نسخه سمین در حال انجام است"));
        // While the apk file is missing, the storage tile opens nothing.
        Host.click(home.findViewById(R.id.storageIcon));
        assertNull(shadowOf(home).getNextStartedActivity());

        // The file name comes from the server's apkname, and the file sits in the app's external
        // Downloads directory.
        File apk = new File(home.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), server.market.get("apkname"));
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        // Once the file exists, the tile starts an install intent that carries a content URI and
        // grants read permission on it.
        Host.click(home.findViewById(R.id.storageIcon));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
