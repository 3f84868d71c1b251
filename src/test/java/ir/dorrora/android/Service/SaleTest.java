package ir.dorrora.android.Service;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import server.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    private MarketServer server;
    private payment screen;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Seed.user();
        server = Host.server();
        Seed.product(1, "سیب", "1", 12000, 12000, "50", 0);
        Seed.basket(1, "10.5", "1.5", "12000", "108000");
        Seed.customer("مریم", "09121111111", "111", 0, 0);
        screen = Host.start(payment.class, new Intent(RuntimeEnvironment.getApplication(), payment.class).putExtra("tabmode", "sale"));
    }

    private View customerRow(int position) {
        return ((ListView) screen.findViewById(R.id.customerListView)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void pastpayInvoiceOnServer(long amount) {
        Map<String, String> invoice = new LinkedHashMap<>();
        invoice.put("type", "pastpay");
        invoice.put("customernumber", "09121111111");
        invoice.put("amount", String.valueOf(amount));
        server.invoices.add(invoice);
    }

    private Cursor storedInvoice() {
        Cursor invoices = Seed.data().getMyInvoices(0);
        invoices.moveToFirst();
        return invoices;
    }

    @Test
    public void cashSaleStoresRegistersClearsAndPrints() {
        Host.click(customerRow(0));
        assertEquals("09121111111", text(screen.getWindow().getDecorView(), R.id.selected_customer));
        Host.click(screen.findViewById(R.id.cashpay));
        Cursor invoice = storedInvoice();
        assertEquals(1001, invoice.getInt(invoice.getColumnIndexOrThrow("status")));
        assertEquals(1080000.0, invoice.getDouble(invoice.getColumnIndexOrThrow("invoice_total")), 0);
        assertTrue(invoice.getString(invoice.getColumnIndexOrThrow("invoice_items")).contains("     ۹     ۱.۵     ۱۰.۵"));
        Map<String, String> registered = server.invoices.get(0);
        assertEquals("cash", registered.get("type"));
        assertEquals("1080000", registered.get("amount"));
        assertEquals("09121111111", registered.get("customernumber"));
        assertTrue(registered.get("invoiceitems").contains("\"total_price\":\"108000\""));
        assertEquals(0, Seed.data().getSaleBasket().getCount());
        assertEquals(2, Host.printerDir.list().length);
    }

    @Test
    public void anUnregisteredSaleIsNotPassedOver() {
        server.stop();
        Host.click(customerRow(0));
        Host.click(screen.findViewById(R.id.cashpay));
        assertEquals("وضعیت اینترنت را چک کنید", Host.toast());
    }

    @Test
    public void creditSaleNeedsTheSmsCode() {
        Host.click(customerRow(0));
        Host.click(screen.findViewById(R.id.pastpay));
        Dialog sms = Host.dialog();
        Host.click(sms.findViewById(R.id.sendcode_button));
        Map<String, String> sent = server.outbox.get(0);
        assertEquals("09121111111", sent.get("customer_number"));
        ((EditText) sms.findViewById(R.id.number_input)).setText("1");
        Host.click(sms.findViewById(R.id.checkcode_button));
        assertEquals("کد وارد شده صحیح نیست", Host.toast());
        assertEquals(0, Seed.data().getMyInvoices(0).getCount());

        ((EditText) sms.findViewById(R.id.number_input)).setText(sent.get("code"));
        Host.click(sms.findViewById(R.id.checkcode_button));
        assertEquals(1002, storedInvoice().getInt(storedInvoice().getColumnIndexOrThrow("status")));
        assertEquals("pastpay", server.invoices.get(0).get("type"));
        assertEquals(0, Seed.data().getSaleBasket().getCount());
        assertEquals(2, Host.printerDir.list().length);
    }

    @Test
    public void addCustomerThroughTheServer() {
        Host.click(screen.findViewById(R.id.add_customer));
        Dialog add = Host.dialog();
        ((EditText) add.findViewById(R.id.editTextName)).setText("نرگس");
        ((EditText) add.findViewById(R.id.editTextPhone)).setText("0912555555");
        Host.click(add.findViewById(R.id.buttonAdd));
        assertEquals("شماره تماس درست نیست، شماره موبایل صحیح را وارد کنید", Host.toast());
        assertEquals(0, server.customers.size());

        ((EditText) add.findViewById(R.id.editTextPhone)).setText("09125555555");
        Host.click(add.findViewById(R.id.buttonAdd));
        assertEquals("7", server.customers.get(0).get("owner_id"));
        assertEquals(2, Seed.data().getMyCustomers().getCount());
        screen = (payment) Host.follow(screen);
        assertEquals("نرگس", text(customerRow(1), R.id.customerNameTextView));
    }

    @Test
    public void debtInquiryIsColouredByAmount() {
        int[] bands = {R.color.normal, R.color.warning, R.color.danger};
        long[] debts = {50000000L, 100000000L, 400000000L};
        for (int i = 0; i < bands.length; i++) {
            pastpayInvoiceOnServer(debts[i]);
            Host.click(customerRow(0).findViewById(R.id.customerDebtTextView));
            Dialog answer = Host.dialog();
            assertTrue(text(answer.getWindow().getDecorView(), R.id.debt_response).startsWith("بدهی مشتری 09121111111"));
            assertEquals(screen.getColor(bands[i]), ((ColorDrawable) answer.findViewById(R.id.dialog_layout).getBackground()).getColor());
        }
    }
}
