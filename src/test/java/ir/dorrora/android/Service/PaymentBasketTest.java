/*
 * Checks the basket tab of the payment screen, opened with tabmode basket, over two seeded
 * products. Each Seed.basket row gives a product id, a weight, a second weight field, the price
 * and, last, the item total, all as strings. Rows show item totals in toman, while the screen's
 * total and its amount in words are in rial.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PaymentBasketTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Seed.user();
        Seed.product(1, "سیب", "1", 12000, 10000, "50", 0);
        Seed.product(2, "خیار", "5", 8000, 8000, "20", 0);
    }

    private static payment open() {
        return Host.start(payment.class, new Intent(RuntimeEnvironment.getApplication(), payment.class).putExtra("tabmode", "basket"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void basketShowsItemsAndTotalInRial() {
        Seed.basket(1, "10", "1", "10000", "90000");
        Seed.basket(2, "2.001", "", "14500", "29014.5");
        payment screen = open();
        ListView items = screen.findViewById(R.id.saleBasketListView);
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals("سیب", text(items.getChildAt(0), R.id.productTitleTextView));
        assertEquals("90,000(تومان)", text(items.getChildAt(0), R.id.productPriceTextView));
        assertEquals("خیار", text(items.getChildAt(1), R.id.productTitleTextView));
        // The total is the sum of item totals times ten: (90000 + 29014.5) × 10 = 1,190,145, so
        // the fraction from the 2.001 weight still ends in whole rials.
        assertEquals("مجموع سبد خرید (ریال) : 1,190,145", text(screen.getWindow().getDecorView(), R.id.total_invoice_amount));
    }

    @Test
    public void discountLowersTheTotal() {
        Seed.basket(1, "10", "1", "10000", "90000");
        payment screen = open();
        assertEquals("نهصد هزار ریال", text(screen.getWindow().getDecorView(), R.id.total_invoice_word));
        ((EditText) screen.findViewById(R.id.discountInput)).setText("1000");
        // A discount of 1000 takes 10,000 off the 900,000 rial total, so it is scaled by ten like
        // the item totals, and the amount in words follows the figure.
        assertEquals("مجموع سبد خرید (ریال) : 890,000", text(screen.getWindow().getDecorView(), R.id.total_invoice_amount));
        assertEquals("هشتصد و نود هزار ریال", text(screen.getWindow().getDecorView(), R.id.total_invoice_word));
        ((EditText) screen.findViewById(R.id.discountInput)).setText("");
        // Emptying the discount field brings back the undiscounted total.
        assertEquals("مجموع سبد خرید (ریال) : 900,000", text(screen.getWindow().getDecorView(), R.id.total_invoice_amount));
    }

    @Test
    public void removingAnItemLeavesTheRest() {
        Seed.basket(1, "10", "1", "10000", "90000");
        Seed.basket(2, "2", "0", "8000", "16000");
        payment screen = open();
        Host.click(((ListView) screen.findViewById(R.id.saleBasketListView)).getChildAt(0).findViewById(R.id.removeButton));
        // Removing an item restarts the screen; only the 16000 item is left, shown as 160,000
        // rial.
        Activity refreshed = Host.follow(screen);
        assertEquals(1, Seed.data().getSaleBasket().getCount());
        assertEquals("مجموع سبد خرید (ریال) : 160,000", text(refreshed.getWindow().getDecorView(), R.id.total_invoice_amount));
    }
}
