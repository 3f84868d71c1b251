/*
 * Checks the product screens: the full list, three category lists and the pinned list, plus their
 * edit-price, pin, buy and sale flows. setUp seeds four products. The third argument picks the
 * category screen ("1" fruit, "5" summer, "6" vegetables), the fourth and fifth are the system
 * price and own price, the sixth is the stock and the last is a status where 1 means pinned.
 * Helpers read grid rows through their view holders, fetch a dialog fragment's view by tag, and
 * read one stored product column straight from the database.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Seed.user();
        Seed.product(1, "سیب", "1", 12000, 10000, "50", 0);
        Seed.product(2, "خیار", "5", 8000, 8000, "0", 1);
        Seed.product(3, "گوجه", "6", 9000, 9000, "10", 0);
        // Product 4 is expected on none of the screens: not in the full list, not under its
        // category and not among the pinned ones.
        Seed.product(4, "انار", "1", 30000, 30000, "10", 1002);
    }

    private static View row(Activity screen, int position) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only works while the small grid is fully bound.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(Activity screen) {
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(screen, i).findViewById(R.id.productTitleTextView)).getText().toString());
        }
        return titles;
    }

    private static View dialog(Activity screen, String tag) {
        // Idling first lets the pending fragment transaction run, so the dialog is attached before
        // it is looked up by tag.
        Host.idle();
        return ((DialogFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static String stored(String column, int productid) {
        // Scans every product row and returns null when none has this productid.
        Cursor cursor = Seed.data().getAllProducts();
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndexOrThrow("productid")) == productid) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        }
        return null;
    }

    @Test
    public void eachScreenShowsItsProducts() {
        Activity all = Host.start(Product.class);
        // Product 2 is listed even though its stock is "0".
        assertEquals(Arrays.asList("سیب", "خیار", "گوجه"), titles(all));
        assertEquals("12,000", ((TextView) row(all, 0).findViewById(R.id.priceTextView)).getText().toString());
        assertEquals("10,000", ((TextView) row(all, 0).findViewById(R.id.mypriceTextView)).getText().toString());
        assertEquals(Arrays.asList("سیب"), titles(Host.start(product_frout.class)));
        assertEquals(Arrays.asList("خیار"), titles(Host.start(product_summer.class)));
        assertEquals(Arrays.asList("گوجه"), titles(Host.start(product_vegtables.class)));
        // Only product 2, seeded with status 1, appears on the pinned screen.
        assertEquals(Arrays.asList("خیار"), titles(Host.start(MyProduct.class)));
    }

    @Test
    public void tabsAndMenuOpenTheirScreens() {
        int[] tabs = {R.id.all_product_menu, R.id.my_product_menu, R.id.frout_product_menu, R.id.vegtable_product_menu, R.id.summer_product_menu};
        int[] items = {R.id.product_menu_all, R.id.product_menu_my, R.id.product_menu_frout, R.id.product_menu_vegtable, R.id.product_menu_summer};
        Class<? extends Activity>[] screens = new Class[]{Product.class, MyProduct.class, product_frout.class, product_vegtables.class, product_summer.class};
        // Every screen must open each of the five screens both from its tab bar and from its
        // options menu, including itself.
        for (Class<? extends Activity> shown : screens) {
            Activity screen = Host.start(shown);
            for (int i = 0; i < tabs.length; i++) {
                Host.click(screen.findViewById(tabs[i]));
                assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
                screen.onOptionsItemSelected(new RoboMenuItem(items[i]));
                assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
            for (int item : new int[]{R.id.product_menu_home, R.id.product_menu_pricerefresh}) {
                // The home item and the price-refresh item both start home.
                screen.onOptionsItemSelected(new RoboMenuItem(item));
                assertEquals(home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void searchFiltersByTitle() throws Exception {
        Activity screen = Host.start(Product.class);
        SearchView search = screen.findViewById(R.id.searchView);
        search.setQuery("خیا", false);
        // The filter runs off the main thread, so settle idles and sleeps before the grid is read.
        Host.settle();
        assertEquals(Arrays.asList("خیار"), titles(screen));
        search.setQuery("موز", false);
        Host.settle();
        assertEquals("محصولی با این جستجو وجود ندارد", Host.toast());
        // A query with no match shows a toast and leaves the grid with no rows.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void ownPriceUpToTheMaximumIsSaved() {
        Activity screen = Host.start(product_frout.class);
        Host.click(row(screen, 0).findViewById(R.id.editProduct));
        View edit = dialog(screen, "EditProductDialogFragment");
        assertEquals("حداکثر قیمت سامانه : 12,000", ((TextView) edit.findViewById(R.id.textCurrentPrice)).getText().toString());
        ((EditText) edit.findViewById(R.id.editNewPrice)).setText("12000");
        // 12000 equals the system maximum shown in the dialog, so it is accepted and stored.
        Host.click(edit.findViewById(R.id.buttonApply));
        assertEquals(12000.0, Double.parseDouble(stored("myprice", 1)), 0);
        // Saving restarts the screen, which then shows the new own price.
        Activity refreshed = Host.follow(screen);
        assertEquals("12,000", ((TextView) row(refreshed, 0).findViewById(R.id.mypriceTextView)).getText().toString());
    }

    @Test
    public void ownPriceOverTheMaximumIsRefused() {
        Activity screen = Host.start(Product.class);
        Host.click(row(screen, 0).findViewById(R.id.editProduct));
        View edit = dialog(screen, "EditProductDialogFragment");
        Host.click(edit.findViewById(R.id.buttonApply));
        // Applying with an empty field shows no toast.
        assertNull(Host.toast());
        ((EditText) edit.findViewById(R.id.editNewPrice)).setText("۱۲۰۰۱");
        // The input uses Persian digits and reads as 12001, one over the maximum, so it is refused
        // and the stored 10000 stays.
        Host.click(edit.findViewById(R.id.buttonApply));
        assertEquals("قیمت پیشنهادی شما نمی تواند از قیمت سامانه بیشتر باشد", Host.toast());
        assertEquals(10000.0, Double.parseDouble(stored("myprice", 1)), 0);
    }

    @Test
    public void pinAndUnpin() {
        Activity screen = Host.start(Product.class);
        Host.click(row(screen, 0).findViewById(R.id.pinProduct));
        // Pinning is stored as favourit_status "1", and unpinning writes "0".
        assertEquals("1", stored("favourit_status", 1));
        Activity mine = Host.start(MyProduct.class);
        assertEquals(Arrays.asList("سیب", "خیار"), titles(mine));
        Host.click(row(mine, 0).findViewById(R.id.pinProduct));
        assertEquals("0", stored("favourit_status", 1));
        // Unpinning from the pinned screen restarts it without that product.
        assertEquals(Arrays.asList("خیار"), titles(Host.follow(mine)));
    }

    @Test
    public void buyPutsTheNetWeightTimesPriceInTheBasket() {
        Activity screen = Host.start(product_vegtables.class);
        // The sale buttons stay hidden while the basket is empty.
        assertEquals(View.GONE, screen.findViewById(R.id.salebuttonlayout).getVisibility());
        Host.click(row(screen, 0).findViewById(R.id.buyButton));
        View buy = dialog(screen, "BuyProductDialogFragment");
        ((EditText) buy.findViewById(R.id.bdinputedit1)).setText("۱۰");
        ((EditText) buy.findViewById(R.id.bdinputedit2)).setText("۱");
        // The weight 10 less the second field 1 leaves 9, and 9 × 9000 = 81000.
        assertEquals("81000", ((TextView) buy.findViewById(R.id.bdfinalprice)).getText().toString());
        Host.click(buy.findViewById(R.id.buttonBuy));
        Cursor basket = Seed.data().getSaleBasket();
        assertTrue(basket.moveToFirst());
        assertEquals("گوجه", basket.getString(basket.getColumnIndexOrThrow("title")));
        assertEquals("81000", basket.getString(basket.getColumnIndexOrThrow("total_price")));
        assertEquals("9000", basket.getString(basket.getColumnIndexOrThrow("base_price")));
        // After the buy, the restarted screen shows the sale buttons.
        assertEquals(View.VISIBLE, Host.follow(screen).findViewById(R.id.salebuttonlayout).getVisibility());
    }

    @Test
    public void buyNeedsAWeightThatGivesATotal() {
        Activity screen = Host.start(Product.class);
        Host.click(row(screen, 0).findViewById(R.id.buyButton));
        View buy = dialog(screen, "BuyProductDialogFragment");
        EditText weight = buy.findViewById(R.id.bdinputedit1);
        weight.setText("10");
        weight.setText("");
        // Clearing the weight also clears the computed total, and buying then only shows a toast.
        assertEquals("", ((TextView) buy.findViewById(R.id.bdfinalprice)).getText().toString());
        Host.click(buy.findViewById(R.id.buttonBuy));
        assertEquals("وزن کالا را درست وارد کنید", Host.toast());
        weight.setText("1");
        ((EditText) buy.findViewById(R.id.bdinputedit2)).setText("2");
        // A weight of 1 with a second field of 2 gives a negative net weight, so nothing goes into
        // the basket.
        Host.click(buy.findViewById(R.id.buttonBuy));
        assertEquals(0, Seed.data().getSaleBasket().getCount());
    }

    @Test
    public void productRefusesAProductWithoutStock() {
        Activity screen = Host.start(Product.class);
        // Row 1 is product 2, whose stock is "0", so no buy dialog opens.
        Host.click(row(screen, 1).findViewById(R.id.buyButton));
        assertEquals("شما موجودی کافی برای ثبت سفارش این کالا ندارید", Host.toast());
        assertNull(((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("BuyProductDialogFragment"));
    }

    @Test
    public void saleButtonsOpenPaymentOnlyWithABasket() {
        Activity empty = Host.start(MyProduct.class);
        Host.click(empty.findViewById(R.id.saletrigger));
        assertEquals("سبد خرید شما خالی است", Host.toast());
        // With an empty basket the sale trigger only shows a toast and starts nothing.
        assertNull(shadowOf(empty).getNextStartedActivity());

        Seed.basket(1, "10", "1", "10000", "90000");
        Activity screen = Host.start(MyProduct.class);
        Host.click(screen.findViewById(R.id.saletrigger));
        Intent sale = shadowOf(screen).getNextStartedActivity();
        assertEquals(payment.class.getName(), sale.getComponent().getClassName());
        // The sale trigger opens payment in sale mode, and the basket button opens it in basket
        // mode.
        assertEquals("sale", sale.getStringExtra("tabmode"));
        Host.click(screen.findViewById(R.id.salebasket));
        assertEquals("basket", shadowOf(screen).getNextStartedActivity().getStringExtra("tabmode"));
    }

    @Test
    public void menuExitLogsOutToTheLoginScreen() {
        Activity screen = Host.start(product_frout.class);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.product_menu_exit));
        // Exiting from the menu deletes the stored user, and the login screen follows.
        assertEquals(0, Seed.data().getuser().getCount());
        Activity login = Host.follow(screen);
        assertTrue(Host.texts(login).containsAll(Arrays.asList("شماره موبایل", "ورود")));
    }
}
