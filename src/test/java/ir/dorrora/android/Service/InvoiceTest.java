/*
 * Checks the invoice list screen: its tabs, printing through the POS app's proxy, and settling
 * credit invoices by card. setUp seeds a user and three invoices whose third argument sets the
 * shown type: 1001 lists under the cash tab, 1002 under pastpay and 1003 under the card tab.
 * Screens open through open with the invoice_tabmode extra, and types reads each row's type label
 * in display order.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Seed.user();
        Seed.invoice("09121111111", 900000, 1001);
        Seed.invoice("09122222222", 1234567, 1002);
        Seed.invoice("09123333333", 400000, 1003);
    }

    private static Activity open(String tab) {
        return Host.start(invoice.class, new Intent(RuntimeEnvironment.getApplication(), invoice.class).putExtra("invoice_tabmode", tab));
    }

    private static List<String> types(Activity screen) {
        ListView list = screen.findViewById(R.id.listViewInvoices);
        List<String> types = new ArrayList<>();
        // getChildCount counts laid-out rows, so this reads what the screen shows rather than what
        // the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            types.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewInvoiceType)).getText().toString());
        }
        return types;
    }

    @Test
    public void eachTabListsItsInvoicesWithTheirType() {
        assertEquals(Arrays.asList("نقدی", "آماری", "کارتی"), types(open("all")));
        assertEquals(Arrays.asList("نقدی"), types(open("cash")));
        assertEquals(Arrays.asList("کارتی"), types(open("card")));
        Activity pastpay = open("pastpay");
        assertEquals(Arrays.asList("آماری"), types(pastpay));
        View row = ((ListView) pastpay.findViewById(R.id.listViewInvoices)).getChildAt(0);
        // The credit amount 1234567 is shown with thousands separators.
        assertEquals("1,234,567", ((TextView) row.findViewById(R.id.textViewInvoiceAmount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.finalpaybutton).getVisibility());
    }

    @Test
    public void printWithoutThePosAppSaysServiceNotAvailable() {
        // Host.terminal is not called, so the POS proxy service is never bound and printing has no
        // service to go through.
        Activity screen = open("all");
        Host.click(((ListView) screen.findViewById(R.id.listViewInvoices)).getChildAt(0).findViewById(R.id.printbutton));
        assertEquals("Service not available", Host.toast());
    }

    @Test
    public void printGoesThroughThePosAppsProxy() {
        Host.terminal();
        Activity screen = open("cash");
        Host.click(((ListView) screen.findViewById(R.id.listViewInvoices)).getChildAt(0).findViewById(R.id.printbutton));
        // One bitmap and the invoice text reach Host.pos; the text carries the 900,000 total and
        // the cash type.
        assertEquals(1, Host.pos.printedBitmaps.size());
        assertTrue(Host.pos.printedTexts.get(0).contains("مجموع : 900,000 ریال_نقدی"));
    }

    @Test
    public void creditInvoiceIsSettledByCardOnlyWhenVerified() throws Exception {
        Host.terminal();
        // A second credit invoice, so one is still left after the first settlement for the
        // paper-out case.
        Seed.invoice("09124444444", 50000, 1002);
        Activity screen = open("pastpay");
        View settle = ((ListView) screen.findViewById(R.id.listViewInvoices)).getChildAt(0).findViewById(R.id.finalpaybutton);
        Host.click(settle);
        // Host.bank answers the payment request that the click started. Afterwards type 1002
        // counts drop from 2 to 1 and type 1003 counts rise from 1 to 2, so the settled invoice
        // changes type.
        Host.answer(screen);
        assertEquals("تراکنش با موفقیت ثبت شد", Host.toast());
        assertEquals(1, Seed.data().getMyInvoices(1002).getCount());
        assertEquals(2, Seed.data().getMyInvoices(1003).getCount());

        // With the printer out of paper the payment still counts; only the toast differs, and the
        // last credit invoice is settled.
        Host.pos.paperOut = true;
        Host.click(((ListView) screen.findViewById(R.id.listViewInvoices)).getChildAt(1).findViewById(R.id.finalpaybutton));
        Host.answer(screen);
        assertEquals("تراکنش با موفقیت ثبت شد، پرینتر فاقد کاغذ است", Host.toast());
        assertEquals(0, Seed.data().getMyInvoices(1002).getCount());

        // This result is built by hand rather than by Host.bank, and its ResNum of "unknown" must
        // end in the error toast.
        Host.click(settle);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("State", 0).putExtra("RefNum", "1").putExtra("ResNum", "unknown"));
        assertEquals("تراکنش با خطا مواجه شده است", Host.toast());

        Host.click(settle);
        request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Dropping the POS proxy connection before the result arrives turns even a well-formed
        // result into the service-not-available toast.
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("State", 0).putExtra("RefNum", "1").putExtra("ResNum", "2"));
        assertEquals("Service not available", Host.toast());
    }
}
