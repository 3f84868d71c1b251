/*
 * Robolectric tests of the customers screen working on seeded customer rows. They cover the all
 * and debtors tabs, the empty-list text, and editing, deleting and adding a customer. Each test
 * seeds a user, starts the screen and clicks through row buttons and dialogs. It then checks the
 * texts shown and the customer table as read through Seed.data().
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    @Before
    public void setUp() throws Exception {
        Host.prepare();
        Seed.user();
    }

    /**
     * getChildAt counts only the rows on screen, so position 0 is the first visible row; these
     * tests use at most two rows.
     */
    private static View row(Activity screen, int position) {
        return ((ListView) screen.findViewById(R.id.customer_list_view)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void debtorsTabListsOnlyCustomersWhoOwe() {
        Seed.customer("مریم", "09121111111", "111", 0, 0);
        // This customer owes only old debt, which getCustomersWithDebt still counts through debt +
        // olddebt.
        Seed.customer("رضا", "09122222222", "222", 0, 500000);
        Activity screen = Host.start(customers.class);
        assertEquals(2, ((ListView) screen.findViewById(R.id.customer_list_view)).getCount());
        assertEquals("نام : مریم", text(row(screen, 0), R.id.thisCustomerName));
        // The debtors tab keeps only the customer with 0 + 500000 > 0 and shows the old debt with
        // thousands separators.
        Host.click(screen.findViewById(R.id.buttonDebtCustomerList));
        assertEquals(1, ((ListView) screen.findViewById(R.id.customer_list_view)).getCount());
        assertEquals("شماره : 09122222222", text(row(screen, 0), R.id.thisCustomerNumber));
        assertEquals("مانده از قبل : 500,000", text(row(screen, 0), R.id.textViewOldDebtAmount));
    }

    @Test
    public void noDebtorsShowsTheEmptyText() {
        Seed.customer("مریم", "09121111111", "111", 0, 0);
        Activity screen = Host.start(customers.class);
        // The empty text is hidden while the all tab has a row and becomes visible when the
        // debtors tab has none.
        assertEquals(View.GONE, screen.findViewById(R.id.no_records_textview).getVisibility());
        Host.click(screen.findViewById(R.id.buttonDebtCustomerList));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_records_textview).getVisibility());
    }

    @Test
    public void editChangesNamePhoneIdCodeAndOldDebt() {
        Seed.customer("رضا", "09122222222", "222", 0, 500000);
        Activity screen = Host.start(customers.class);
        Host.click(row(screen, 0).findViewById(R.id.editbutton));
        Dialog edit = Host.dialog();
        // The edit dialog shows the stored old debt in formatted form and accepts it back with a
        // separator: "750,000" is stored as 750000.0.
        assertEquals("500,000", text(edit.getWindow().getDecorView(), R.id.edit_old_debt));
        ((EditText) edit.findViewById(R.id.edit_customer_name)).setText("رضا احمدی");
        ((EditText) edit.findViewById(R.id.edit_customer_phone)).setText("09123333333");
        ((EditText) edit.findViewById(R.id.edit_customer_idcard)).setText("333");
        ((EditText) edit.findViewById(R.id.edit_old_debt)).setText("750,000");
        Host.click(edit.findViewById(R.id.edit_button));
        Cursor stored = Seed.data().getMyCustomers();
        stored.moveToFirst();
        assertEquals("رضا احمدی", stored.getString(stored.getColumnIndexOrThrow("name")));
        assertEquals("09123333333", stored.getString(stored.getColumnIndexOrThrow("phone")));
        assertEquals("333", stored.getString(stored.getColumnIndexOrThrow("idcode")));
        assertEquals(750000.0, stored.getDouble(stored.getColumnIndexOrThrow("olddebt")), 0);
    }

    @Test
    public void deleteAsksThenRemovesTheCustomer() {
        Seed.customer("مریم", "09121111111", "111", 0, 0);
        Activity screen = Host.start(customers.class);
        Host.click(row(screen, 0).findViewById(R.id.deletebutton));
        Dialog confirm = Host.dialog();
        assertEquals("شماره : 09121111111", text(confirm.getWindow().getDecorView(), R.id.delete_customer_number));
        // Confirming removes the row, shows the success toast and closes the dialog.
        Host.click(confirm.findViewById(R.id.delete_button));
        assertEquals("مشتری مورد نظر با موفقیت حذف شد", Host.toast());
        assertEquals(0, Seed.data().getMyCustomers().getCount());
        assertFalse(confirm.isShowing());
    }

    @Test
    public void addCustomerThroughTheServer() throws Exception {
        // Unlike the other tests in this class, this one calls Host.server(), because the add path
        // goes through the market server.
        Host.server();
        Activity screen = Host.start(customers.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_records_textview).getVisibility());
        Host.click(screen.findViewById(R.id.buttonAddNewCustomer));
        Dialog add = Host.dialog();
        ((EditText) add.findViewById(R.id.editTextName)).setText("نرگس");
        ((EditText) add.findViewById(R.id.editTextPhone)).setText("09125555555");
        ((EditText) add.findViewById(R.id.editTextIdCode)).setText("555");
        ((EditText) add.findViewById(R.id.editTextDebt)).setText(".");
        // A lone "." is not a valid debt amount, so the add is refused with a toast saying so.
        Host.click(add.findViewById(R.id.buttonAdd));
        assertEquals("مبلغ بدهی درست نیست", Host.toast());
        ((EditText) add.findViewById(R.id.editTextDebt)).setText("1500000");
        Host.click(add.findViewById(R.id.buttonAdd));
        // After a valid add, the test follows the screen to a refreshed instance that lists the
        // new customer.
        Activity refreshed = Host.follow(screen);
        assertEquals("نام : نرگس", text(row(refreshed, 0), R.id.thisCustomerName));
        assertEquals("کد ملی : 555", text(row(refreshed, 0), R.id.textViewIdCode));
        Host.click(row(refreshed, 0).findViewById(R.id.editbutton));
        // The entered 1500000 shows up as the customer's payable debt, formatted with separators.
        assertEquals("بدهی قابل پرداخت این مشتری : 1,500,000",
                text(Host.dialog().getWindow().getDecorView(), R.id.edit_debt_amount));
    }
}
