/*
 * Checks the home screen's tiles and buttons under Robolectric. Each test prepares a fresh host,
 * seeds a logged-in user and one unpinned product, starts home and clicks one control. Most checks
 * read only the intent that the click started, through the tile helper. The guide and exit checks
 * go on to the started screen through Host.follow, and the print check reads the page images
 * written into Host.printerDir.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set by each test through Host.start, and read by the tile helper, so a test must start home
     * before its first tile call.
     */
    private home home;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Seed.user();
        // Its last argument is 0, so no product is pinned and the sale tile leads to Product
        // rather than MyProduct.
        Seed.product(1, "سیب", "1", 12000, 12000, "50", 0);
    }

    private Intent tile(int id) {
        Host.click(home.findViewById(id));
        // Yields null when the click started nothing, which the service tile check relies on.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreens() {
        home = Host.start(home.class);
        assertEquals(storage.class.getName(), tile(R.id.storageIcon).getComponent().getClassName());
        assertEquals(customers.class.getName(), tile(R.id.reportIcon).getComponent().getClassName());
        Intent invoices = tile(R.id.invoiceIcon);
        assertEquals(invoice.class.getName(), invoices.getComponent().getClassName());
        assertEquals("all", invoices.getStringExtra("invoice_tabmode"));
        assertEquals(Product.class.getName(), tile(R.id.priceIcon).getComponent().getClassName());
        assertEquals(Product.class.getName(), tile(R.id.saleIcon).getComponent().getClassName());
        assertEquals(guide.class.getName(), tile(R.id.guideIcon).getComponent().getClassName());
        // The service tile starts no screen and only shows a toast.
        assertNull(tile(R.id.serviceIcon));
        assertEquals("این بخش به زودی اضافه خواهد شد", Host.toast());
    }

    @Test
    public void saleTileOpensMyProductsWhenSomeArePinned() {
        // A second product with last argument 1 counts as pinned, which switches the sale tile's
        // target.
        Seed.product(2, "خیار", "5", 8000, 8000, "20", 1);
        home = Host.start(home.class);
        assertEquals(MyProduct.class.getName(), tile(R.id.saleIcon).getComponent().getClassName());
    }

    @Test
    public void guideShowsItsHelp() {
        home = Host.start(home.class);
        Host.click(home.findViewById(R.id.guideIcon));
        Activity guide = Host.follow(home);
        assertTrue(Host.texts(guide).stream().anyMatch(text -> text.startsWith("راهنما")));
    }

    @Test
    public void printTestPrintsLogoThenText() {
        home = Host.start(home.class);
        Host.click(home.findViewById(R.id.logButton));
        String[] pages = Host.printerDir.list();
        // Sorting makes the order independent of what File.list returns; the checks expect the
        // logo page's name to sort before the text page's.
        Arrays.sort(pages);
        // Expects exactly two pages: a logo 200 pixels wide, then a text page 400 pixels wide.
        assertEquals(2, pages.length);
        assertEquals(200, BitmapFactory.decodeFile(new File(Host.printerDir, pages[0]).getPath()).getWidth());
        Bitmap text = BitmapFactory.decodeFile(new File(Host.printerDir, pages[1]).getPath());
        assertEquals(400, text.getWidth());
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        text.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        // A single black pixel is enough to show that text was drawn on the page.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.BLACK));
    }

    @Test
    public void refreshRestartsHome() {
        home = Host.start(home.class);
        assertEquals(home.class.getName(), tile(R.id.refreshButton).getComponent().getClassName());
    }

    @Test
    public void exitDialogClosesTheApp() {
        home = Host.start(home.class);
        Host.click(home.findViewById(R.id.exitButton));
        // The exit button only opens a confirmation dialog, and leaving happens on its ok button.
        Host.click(Host.dialog().findViewById(R.id.exit_is_ok));
        Activity main = Host.follow(home);
        assertTrue(main instanceof MainActivity);
        // Confirming starts MainActivity, which must already be finishing.
        assertTrue(main.isFinishing());
    }
}
