/*
 * Robolectric tests of the card-terminal paths. They cover direct payment from home, single-card
 * and multicard sale payment, failure reason texts, paying a customer's debt, and the service
 * screen's automatic charge. Each test starts from a prepared host with a terminal and a seeded
 * user, drives the screens and calls Host.answer after each payment. It then checks the amounts in
 * Host.bank.requests, the toast, the local log and basket rows, the server's invoice and direct
 * payment lists, and the printer directory.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
    /**
     * Set in setUp; the tests read its invoices and directPayments lists to see what the app
     * posted.
     */
    private MarketServer server;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Host.terminal();
        Seed.user();
        server = Host.server();
    }

    private static int logRows() {
        // Opens a separate helper on the same file, so the count includes rows written through the
        // app's own manager.
        return new DataBase.SaminDB(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery("SELECT * FROM log", null).getCount();
    }


    @Test
    @Config(qualifiers = "fa")
    public void directPaymentIsLoggedAndSentToTheServer() throws Exception {
        saleWithCustomer();
        home home = Host.start(home.class);
        Host.click(home.findViewById(R.id.ruleIcon));
        Dialog pay = Host.dialog();
        ((EditText) pay.findViewById(R.id.direct_payment_amount)).setText("3000000000");
        // The words view updates as the user types. 3000000000 reads as "three billion rials", so
        // an amount above the int range is still spelled out.
        assertEquals("سه میلیارد ریال", ((android.widget.TextView) pay.findViewById(R.id.amount_in_words)).getText().toString());
        ((EditText) pay.findViewById(R.id.direct_payment_amount)).setText("1500000");
        // The field reformats itself with thousands separators, yet the bank request and the
        // server record below both carry the plain value 1500000.
        assertEquals("1,500,000", ((EditText) pay.findViewById(R.id.direct_payment_amount)).getText().toString());
        assertEquals("یک میلیون پانصد هزار ریال", ((android.widget.TextView) pay.findViewById(R.id.amount_in_words)).getText().toString());
        Host.click(pay.findViewById(R.id.directpayButton));
        // A direct payment sends 1500000 to the bank, writes one log row and posts owner_id 7. The
        // seeded basket line stays in place and nothing is printed.
        Host.answer(home);
        assertEquals(1500000, Host.bank.requests.get(0).getLong("totalAmount"));
        assertEquals("پرداخت با موفقیت انجام شد", Host.toast());
        assertEquals(1, logRows());
        assertEquals("1500000", server.directPayments.get(0).get("amount"));
        assertEquals("7", server.directPayments.get(0).get("owner_id"));
        assertEquals(1, Seed.data().getSaleBasket().getCount());
        assertEquals(0, Host.printerDir.list().length);
    }

    @Test
    public void cancelledPaymentShowsTheReasonAndSendsNothing() throws Exception {
        // The failure table further down maps reason code 181 to cancellation by the user.
        Host.bank.reasonCode = 181;
        home home = Host.start(home.class);
        Host.click(home.findViewById(R.id.ruleIcon));
        Dialog pay = Host.dialog();
        // With the amount field empty, pressing pay starts nothing.
        Host.click(pay.findViewById(R.id.directpayButton));
        assertNull(shadowOf(home).getNextStartedActivity());
        ((EditText) pay.findViewById(R.id.direct_payment_amount)).setText("20000");
        Host.click(pay.findViewById(R.id.directpayButton));
        Host.answer(home);
        // The toast reads "Error : " followed by the reason text, and no direct payment reaches
        // the server.
        assertEquals("خطا : لغو توسط کاربر", Host.toast());
        assertEquals(0, server.directPayments.size());
    }

    private payment saleWithCustomer() {
        Seed.product(1, "سیب", "1", 12000, 12000, "50", 0);
        // Seeds one basket line with a total_price of 108000; the card tests expect 1080000 at the
        // bank, ten times that stored total.
        Seed.basket(1, "10", "1", "12000", "108000");
        Seed.customer("مریم", "09121111111", "111", 0, 0);
        payment screen = Host.start(payment.class, new Intent(RuntimeEnvironment.getApplication(), payment.class).putExtra("tabmode", "sale"));
        // Every sale test picks the first listed customer before it uses a payment button.
        Host.click(((ListView) screen.findViewById(R.id.customerListView)).getChildAt(0));
        return screen;
    }

    @Test
    public void cardSaleIsRegisteredThenTheBasketClearedAndPrinted() throws Exception {
        payment screen = saleWithCustomer();
        Host.click(screen.findViewById(R.id.cardPay));
        Host.answer(screen);
        // A successful card sale posts one "card" invoice carrying the bank reference, empties the
        // basket, keeps one local invoice with status 1003 and writes two files to the printer
        // directory.
        assertEquals(1080000, Host.bank.requests.get(0).getLong("totalAmount"));
        assertEquals("card", server.invoices.get(0).get("type"));
        assertEquals("1080000", server.invoices.get(0).get("amount"));
        assertEquals("REF500001", server.invoices.get(0).get("refNum"));
        assertEquals(0, Seed.data().getSaleBasket().getCount());
        assertEquals(1, Seed.data().getMyInvoices(1003).getCount());
        assertEquals(2, Host.printerDir.list().length);
    }

    private String remainder(payment screen) {
        // Opens the multicard dialog and returns its title, which shows the amount still owed.
        Host.click(screen.findViewById(R.id.multicardPay));
        return ((TextView) Host.dialog().findViewById(R.id.multicard_dialog_title)).getText().toString();
    }

    private void payPart(payment screen, String amount) throws Exception {
        Dialog part = Host.dialog();
        ((EditText) part.findViewById(R.id.multicard_amount)).setText(amount);
        Host.click(part.findViewById(R.id.multicard_paynow));
        Host.answer(screen);
    }

    @Test
    public void multiCardPartsLowerTheRemainderAndTheLastEndsTheSale() throws Exception {
        payment screen = saleWithCustomer();
        Host.click(screen.findViewById(R.id.multicardPay));
        Dialog part = Host.dialog();
        ((EditText) part.findViewById(R.id.multicard_amount)).setText("1080001");
        Host.click(part.findViewById(R.id.multicard_paynow));
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((EditText) part.findViewById(R.id.multicard_amount)).setText("500000");
        Host.click(part.findViewById(R.id.multicard_paynow));
        Host.answer(screen);
        assertEquals(500000, Host.bank.requests.get(0).getLong("totalAmount"));
        assertEquals("multicard", server.invoices.get(0).get("type"));
        assertEquals("500000", server.invoices.get(0).get("amount"));
        // A partial payment already posts a multicard invoice, but it keeps the basket and prints
        // nothing.
        assertEquals(1, Seed.data().getSaleBasket().getCount());
        assertEquals(0, Host.printerDir.list().length);

        // The remainder is 1080000 - 500000 = 580000.
        assertEquals("باقیمانده مبلغ فاکتور : 580000", remainder(screen));
        Host.bank.reasonCode = 181;
        payPart(screen, "580000");
        // A failed part with reason 181 leaves the remainder unchanged.
        assertEquals("باقیمانده مبلغ فاکتور : 580000", remainder(screen));
        ((EditText) screen.findViewById(R.id.discountInput)).setText("3000");
        // A discount of 3000 lowers the remainder by 30000 to 550000, the same tenfold scale as
        // the basket total.
        assertEquals("باقیمانده مبلغ فاکتور : 550000", remainder(screen));
        Host.bank.reasonCode = 0;
        payPart(screen, "550000");
        // Paying exactly the remainder ends the sale: a second server invoice, an empty basket,
        // one local invoice with status 1003 and two printed files.
        assertEquals(2, server.invoices.size());
        assertEquals(0, Seed.data().getSaleBasket().getCount());
        assertEquals(1, Seed.data().getMyInvoices(1003).getCount());
        assertEquals(2, Host.printerDir.list().length);
    }

    @Test
    public void eachFailureCodeShowsItsReason() throws Exception {
        // Each pair holds a reason code and the text expected after "Error : ".
        String[][] reasons = {{"181", "لغو توسط کاربر"}, {"1036", "اتصال ناموفق"}, {"2000", "خطای فرمت داده ورودی"},
                {"2001", "خطای زمان، Timeout"}, {"1029", "ارسال ناموفق"}, {"55", "خطای نامشخص"}};
        payment screen = saleWithCustomer();
        for (String[] reason : reasons) {
            Host.bank.reasonCode = Integer.parseInt(reason[0]);
            Host.click(screen.findViewById(R.id.cardPay));
            Host.answer(screen);
            assertEquals("خطا : " + reason[1], Host.toast());
        }
        // After all six failures nothing has been posted and the basket line is still there.
        assertEquals(0, server.invoices.size());
        assertEquals(1, Seed.data().getSaleBasket().getCount());
    }

    @Test
    public void customerDebtIsPaidByCard() throws Exception {
        // Seeds two customers whose old debts are 250000 and 40000; the test pays the first row's
        // debt.
        Seed.customer("مریم", "09121111111", "111", 0, 250000);
        Seed.customer("رضا", "09122222222", "222", 0, 40000);
        Activity screen = Host.start(customers.class);
        Host.click(((ListView) screen.findViewById(R.id.customer_list_view)).getChildAt(0).findViewById(R.id.editbutton));
        Host.click(Host.dialog().findViewById(R.id.pay_button));
        Host.answer(screen);
        // A debt payment charges the full 250000 and writes one log row, but posts neither an
        // invoice nor a direct payment.
        assertEquals(250000, Host.bank.requests.get(0).getLong("totalAmount"));
        assertEquals("پرداخت با موفقیت انجام شد", Host.toast());
        assertEquals(1, logRows());
        assertEquals(0, server.invoices.size() + server.directPayments.size());
    }

    @Test
    public void serviceScreenAsksForItsPaymentAndOpensTheBillDialog() throws Exception {
        // setup() takes the activity through resume, and the service screen asks the bank for 2000
        // without any click.
        ActivityController<service> shown = Robolectric.buildActivity(service.class).setup();
        Activity screen = shown.get();
        Host.answer(screen);
        assertEquals(2000, Host.bank.requests.get(0).getLong("totalAmount"));
        // After the activity is recreated, no new activity for result is pending, so the automatic
        // charge is not repeated.
        shown.recreate();
        assertNull(shadowOf(shown.get()).getNextStartedActivityForResult());
        assertEquals("پرداخت با موفقیت انجام شد", Host.toast());
        assertEquals(1, logRows());
        // The second service row opens the bill dialog, and pressing Apply closes it.
        Host.click(screen.findViewById(R.id.service_row2));
        Dialog bill = Host.dialog();
        Host.click(bill.findViewById(R.id.buttonApply));
        assertFalse(bill.isShowing());
    }
}
