/*
 * Manages a customer list on one screen. onCreate loads two cursors from the local database, one
 * with all customers and one with those in debt, and two tab buttons swap which of them the shared
 * CursorAdapter shows. Each row can be deleted through a single confirm dialog built in onCreate,
 * or edited through a dialog that writes the changes back with updateCustomerColumn and can start
 * a payment for the row's total debt. Adding a customer first sends a GET request in
 * WebRequestTask, and only a matching JSON reply makes onPostExecute insert the local row. Because
 * the cursors are read only in onCreate, each successful change calls refreshActivity, which
 * restarts the screen so they are queried again.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class customers extends AppCompatActivity {
    /**
     * mContext is the activity itself. addCustomer hands it to refreshActivity, which restarts
     * only when given an Activity, so the application context held by WebRequestTask could not be
     * used for that.
     */
    private final Context mContext = this;
    private ListView listView;

    private CustomerAdapter customerAdapter; // Declare the CursorAdapter
    //Cursor to get customer data
    private Cursor cursor = null;
    /**
     * The second result set, shown by the debt tab. Neither cursor is queried again after a
     * change, so updated rows appear only after the activity is recreated.
     */
    private Cursor debtcursor = null;

    /**
     * Created once in onCreate and reused by every row. A row's delete button only fills in the
     * number text before showing it.
     */
    private Dialog delete_customer_dialog;
    /**
     * The helper's writable database is used directly for deletes, while myDataManager supplies
     * the two list cursors.
     */
    private DataBase.SaminDB dbHelper;
    private SQLiteDatabase db;
    private DataBase.MyDataManager myDataManager;
    private TextView buttonCustomerList, buttonDebtCustomerList, buttonAddNewCustomer, EmptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customers);
        getSupportActionBar().hide(); // اکشن بار رو حذف میکنه
        // The toolbar's date and remaining-time text come from the "UserInfo" preferences. A
        // missing key shows an empty string.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        View toolbarView = findViewById(R.id.main_toolbar);
        TextView today_date = toolbarView.findViewById(R.id.navtoday_date);
        TextView remain_time = toolbarView.findViewById(R.id.navmarket_time);
        remain_time.setText(sharedPreferences.getString("remain_time",""));
        today_date.setText(sharedPreferences.getString("today_date",""));

        // The adapter starts with no cursor. The one to show is swapped in after setAdapter below.
        customerAdapter = new CustomerAdapter(this, null);

        ///for create(define) database
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db  = dbHelper.getWritableDatabase();

        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open(); // Open the database
        // Both queries run once here. The tabs only switch between these already-open cursors, so
        // a row changed in the database shows up only after refreshActivity recreates the
        // activity.
        cursor = myDataManager.getMyCustomers();
        debtcursor = myDataManager.getCustomersWithDebt();

        EmptyList = findViewById(R.id.no_records_textview);
        listView = findViewById(R.id.customer_list_view);
        buttonCustomerList = findViewById(R.id.buttonCustomerList);
        buttonDebtCustomerList = findViewById(R.id.buttonDebtCustomerList);
        buttonAddNewCustomer = findViewById(R.id.buttonAddNewCustomer);

        // Shows the full list. The empty-state text follows this cursor's row count, and the two
        // buttons trade highlighted and plain backgrounds so the active tab stands out.
        buttonCustomerList.setOnClickListener(v -> {
            if (cursor.getCount() == 0) {
                EmptyList.setVisibility(View.VISIBLE);
            } else {
                EmptyList.setVisibility(View.GONE);
            }
            customerAdapter.swapCursor(cursor);

            buttonCustomerList.setBackgroundResource(R.drawable.info_design);
            buttonCustomerList.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            buttonDebtCustomerList.setBackgroundResource(R.drawable.light_design);
            buttonDebtCustomerList.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        });

        // Works like the full-list tab but with debtcursor. swapCursor returns the previous cursor
        // without closing it, which is why both can be swapped back and forth.
        buttonDebtCustomerList.setOnClickListener(v -> {
            if (debtcursor.getCount() == 0) {
                EmptyList.setVisibility(View.VISIBLE);
            } else {
                EmptyList.setVisibility(View.GONE);
            }
            customerAdapter.swapCursor(debtcursor);

            buttonDebtCustomerList.setBackgroundResource(R.drawable.info_design);
            buttonDebtCustomerList.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            buttonCustomerList.setBackgroundResource(R.drawable.light_design);
            buttonCustomerList.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        });

        // Opening the add dialog does not touch the database. The row is written only after the
        // server replies in WebRequestTask.
        buttonAddNewCustomer.setOnClickListener(v ->{
            AddCustomerDialog dialog = new AddCustomerDialog(v.getContext());
            dialog.show();
        });

        //set the cursor adapter to listview
        listView.setAdapter(customerAdapter);
        // The full list is the default view when the screen opens. The empty-state text is set
        // from the same count the full-list tab checks.
        customerAdapter.swapCursor(cursor);
        if (cursor.getCount() == 0) {
            EmptyList.setVisibility(View.VISIBLE);
        } else {
            EmptyList.setVisibility(View.GONE);
        }

        //initialize dialog to delete customer
        delete_customer_dialog = new Dialog(this);
        // Built once here so that every row's delete button can share it. Those buttons write the
        // labelled phone into delete_customer_number before calling show().
        delete_customer_dialog.setContentView(R.layout.delete_customer_dialog);
        TextView delete_button = delete_customer_dialog.findViewById(R.id.delete_button);
        TextView cancel_button = delete_customer_dialog.findViewById(R.id.cancel_button);
        TextView delete_customer_number = delete_customer_dialog.findViewById(R.id.delete_customer_number);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_customer_dialog.dismiss();
            }
        });
        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Strips the label that bindView prepends, leaving the bare phone. The delete then
                // filters on that phone through a bound argument, so every customer row with that
                // phone is removed and rowsDeleted counts them all.
                String delete_this_number = delete_customer_number.getText().toString().replace("شماره : ","");
                String whereClause = "phone = ?";
                String[] whereArgs = {delete_this_number};
                int rowsDeleted = db.delete("customer", whereClause, whereArgs);
                if (rowsDeleted > 0) {
                    Toast.makeText(getApplicationContext(), "مشتری مورد نظر با موفقیت حذف شد", Toast.LENGTH_SHORT).show();
                    // On success the activity restarts so both cursors are queried again. When
                    // zero rows are deleted, the list is left as it was.
                    refreshActivity(customers.this);
                }else {
                    Toast.makeText(getApplicationContext(), "خطایی در حذف مشتری از دستگاه شما پیش آمده است", Toast.LENGTH_SHORT).show();
                }

                delete_customer_dialog.dismiss();
            }
        });

    }


    /**
     * Maps each of the ten Persian digits to its ASCII digit and copies every other character
     * unchanged, so "۱۲۵۰" becomes "1250". Null or empty input is returned as it is. This runs
     * before Double.parseDouble, which does not accept Persian digits.
     */
    private static String convertPersianNumbersToEnglish(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        StringBuilder result = new StringBuilder();
        for (char c : input.toCharArray()) {
            switch (c) {
                case '۰':
                    result.append('0');
                    break;
                case '۱':
                    result.append('1');
                    break;
                case '۲':
                    result.append('2');
                    break;
                case '۳':
                    result.append('3');
                    break;
                case '۴':
                    result.append('4');
                    break;
                case '۵':
                    result.append('5');
                    break;
                case '۶':
                    result.append('6');
                    break;
                case '۷':
                    result.append('7');
                    break;
                case '۸':
                    result.append('8');
                    break;
                case '۹':
                    result.append('9');
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }

    //adapter class to customer listview
    class CustomerAdapter extends CursorAdapter {
        /**
         * These views belong to whichever edit dialog was opened last. Each edit click reassigns
         * them before wiring that dialog's buttons.
         */
        private EditText this_customer_name,this_customer_phone,edit_customer_idcard, edit_discount , edit_old_debt;
        private TextView customereditButton ,payButton;
        private TextView debt_notify;

        public CustomerAdapter(Context context, Cursor c) {
            // Flag 0 turns off the adapter's automatic requery and content observer. The list is
            // refreshed by restarting the activity instead.
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without attaching (false) because the ListView adds the row itself.
            return inflater.inflate(R.layout.customers_management_items, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView customer_number = view.findViewById(R.id.thisCustomerNumber);
            TextView customer_name = view.findViewById(R.id.thisCustomerName);
            TextView customer_id = view.findViewById(R.id.customer_id);
            TextView textViewDebtAmount = view.findViewById(R.id.textViewDebtAmount);
            TextView textViewOldDebtAmount = view.findViewById(R.id.textViewOldDebtAmount);
            TextView editButton = view.findViewById(R.id.editbutton);
            TextView deleteButton = view.findViewById(R.id.deletebutton);
            TextView idcode = view.findViewById(R.id.textViewIdCode);
            // getColumnIndexOrThrow makes a cursor that lacks any of these columns fail with an
            // exception instead of reading the wrong column.
            idcode.setText("کد ملی : " + cursor.getString(cursor.getColumnIndexOrThrow("idcode")));

            String debtAmount = cursor.getString(cursor.getColumnIndexOrThrow("debt"));
            String oldDebtAmount = cursor.getString(cursor.getColumnIndexOrThrow("olddebt"));

            // The locale's grouping is used for display. In a locale that groups with commas, debt
            // "1500" and olddebt "250" show as "1,500" and "250", and the total below is 1750,
            // shown as "1,750".
            NumberFormat numberFormat = NumberFormat.getInstance();

            String formattedDebtAmount = numberFormat.format(Double.parseDouble(debtAmount));
            String formattedOldDebtAmount = numberFormat.format(Double.parseDouble(oldDebtAmount));
            // debt, old_debt and final_debt are shared adapter fields rewritten for every row
            // bound, so a click handler reading them later would see the last row bound.
            // row_final_debt and formattedFinalDebtAmount are captured per row instead.
            debt = Double.parseDouble(debtAmount);
            old_debt = Double.parseDouble(oldDebtAmount);

            final_debt = debt + old_debt;
            double row_final_debt = final_debt; // this row's debt, for its pay button
            String formattedFinalDebtAmount = numberFormat.format(final_debt);
            textViewDebtAmount.setText("بدهی : " + formattedDebtAmount);
            textViewOldDebtAmount.setText("مانده از قبل : " + formattedOldDebtAmount);

            // The delete and edit handlers strip these label prefixes again, so changing a label
            // means changing those replace calls too.
            customer_number.setText("شماره : " + cursor.getString(cursor.getColumnIndexOrThrow("phone")));
            customer_name.setText("نام : " + cursor.getString(cursor.getColumnIndexOrThrow("name")));
            // The hidden row id is what the edit handler reads back to choose which row to update.
            customer_id.setText(cursor.getString(cursor.getColumnIndexOrThrow("_id")));

            // Looks up the shared dialog's number view and fills it with this row's labelled
            // phone. The delete handler in onCreate then strips the label.
            deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    TextView delete_customer_number = delete_customer_dialog.findViewById(R.id.delete_customer_number);
                    delete_customer_number.setText(customer_number.getText().toString());
                    delete_customer_dialog.show();
                }
            });

            View.OnClickListener editListener;
            editButton.setOnClickListener(editListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // Each click builds a new dialog prefilled from this row's text views rather than
                // from the cursor, since by then the cursor may sit on another row.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.edit_customer_dialog, null);
                builder.setView(dialogView);

                    this_customer_name = dialogView.findViewById(R.id.edit_customer_name);
                    this_customer_phone = dialogView.findViewById(R.id.edit_customer_phone);
                    edit_customer_idcard = dialogView.findViewById(R.id.edit_customer_idcard);
                    edit_discount = dialogView.findViewById(R.id.edit_discount);
                    edit_old_debt = dialogView.findViewById(R.id.edit_old_debt);
                    debt_notify = dialogView.findViewById(R.id.edit_debt_amount);
                    customereditButton = dialogView.findViewById(R.id.edit_button);
                    payButton = dialogView.findViewById(R.id.pay_button);

                    String exist_number = customer_number.getText().toString().replace("شماره : ", "");
                    String exist_name = customer_name.getText().toString().replace("نام : ", "");
                    // The old debt comes back in locale format, such as "1,500". This is why the
                    // save handler parses it with NumberFormat rather than Double.parseDouble.
                    String exist_old_debt = textViewOldDebtAmount.getText().toString().replace("مانده از قبل : ", "");

                    this_customer_name.setText(exist_name);
                    this_customer_phone.setText(exist_number);
                    edit_old_debt.setText(exist_old_debt);
                    // Keeps only ASCII digits from the label, because Java's \d matches just 0-9
                    // by default. Any other characters in the stored code, Persian digits
                    // included, are dropped from the prefilled field.
                    edit_customer_idcard.setText(idcode.getText().toString().replaceAll("[^\\d]", ""));
                    // Shows this row's total of debt plus old debt, as formatted when the row was
                    // bound.
                    debt_notify.setText("بدهی قابل پرداخت این مشتری : " + formattedFinalDebtAmount);
                    customereditButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Handle the edit button click
                            String newname = this_customer_name.getText().toString();
                            String newphone = this_customer_phone.getText().toString();
                            String newidcard = edit_customer_idcard.getText().toString();
                            String newolddebtString = edit_old_debt.getText().toString();
                            // If parsing fails, nothing is written.
                            double newolddebt = 0.0;
                            // NumberFormat.parse stops at the first character it cannot use, so
                            // "1,500" gives 1500 and "200x" gives 200. Text with no leading number
                            // throws, and the handler returns before any update.
                            try {
                                // The field is prefilled with the locale-formatted amount, so parse it the same way
                                newolddebt = NumberFormat.getInstance().parse(newolddebtString).doubleValue();
                            } catch (ParseException e) {
                                // Handle the exception if the input string is not a valid number
                                e.printStackTrace();
                                Toast.makeText(context, "مبلغ بدهی درست نیست", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The row id comes from the hidden customer_id view bound from _id.
                            // After the update, refreshActivity restarts the activity so the edit
                            // shows.
                            customer_id_holder = customer_id.getText().toString();
                            updateCustomerColumn(customer_id_holder, newname,newphone,newidcard,newolddebt);
                            Toast.makeText(context,"ویرایش اطلاعات مشتری انجام شد",Toast.LENGTH_SHORT).show();
                            // The adapter was built with this activity, and CursorAdapter passes
                            // that context to bindView, so this restarts the customers screen.
                            refreshActivity(context);
                        }
                    });

                    payButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Casting to long drops the fraction, so a total of 1750.75 is sent as
                            // 1750. 1003 is the request code that comes back through
                            // onActivityResult.
                            long amount = (long) row_final_debt;
                            PaymentHandler.sendPaymentRequest(customers.this, amount, 1003); // ارسال کد درخواست تراکنش
                        }
                    });

                // نمایش دیالوگ
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();                }
            });
        }

        private String customer_id_holder;
        private double debt = 0.0;
        private double old_debt = 0.0;
        private double final_debt = 0.0;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is forwarded to PaymentHandler together with
        // this activity. Results for code 1003 come from the edit dialog's pay button.
        PaymentHandler.processActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Writes the four edited fields with one updateData call each, all using the same "id = ?"
     * filter with customerId bound. oldDebt is passed as text from String.valueOf, so 1500.0
     * becomes "1500.0", which bindView's Double.parseDouble reads back.
     */
    public void updateCustomerColumn(String customerId, String newName, String newPhone, String newIdCard , double oldDebt) {//customer edit

        // Table and column to update
        String tableName = "customer";

        // Create a ContentValues object to hold the new data
        ContentValues values = new ContentValues();
        values.put("name", newName);
        values.put("phone", newPhone);
        values.put("idcode", newIdCard);
        values.put("olddebt", oldDebt);

        // Where clause to identify the row to update
        String whereClause = "id = ?";
        String[] whereArgs = new String[]{customerId};

        // Opens a fresh helper and data manager for this call. Both are closed before returning.
        DataBase.SaminDB newdbHelper = new DataBase.SaminDB(getApplicationContext());
        newdbHelper.getWritableDatabase();

        DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(getApplicationContext());
        newmyDataManager.open(); // Open the database

        newmyDataManager.updateData(tableName, "idcode", String.valueOf(newIdCard), whereClause, whereArgs);

        newmyDataManager.updateData(tableName, "name", String.valueOf(newName), whereClause, whereArgs);

        newmyDataManager.updateData(tableName, "phone", String.valueOf(newPhone), whereClause, whereArgs);

        newmyDataManager.updateData(tableName, "olddebt", String.valueOf(oldDebt), whereClause, whereArgs);

        newmyDataManager.close(); // Close the database
        newdbHelper.close();
    }
    /**
     * Restarts the screen by finishing the given activity and starting a new instance of the same
     * class with no transition. This re-runs onCreate and queries both cursors again. Only a
     * customers activity is restarted; any other activity or a non-Activity context gets a toast
     * instead.
     */
    public static void refreshActivity(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            if (activity.getClass() == customers.class) {
                activity.finish();
                Intent intent = new Intent(context, activity.getClass());
                context.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            } else {
                Toast.makeText(context, "Wrong Activity to Refresh", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Context is not an Activity", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects name, phone, debt and national code and validates phone and debt. It then hands the
     * request to WebRequestTask and closes; the local insert happens later in onPostExecute.
     */
    public class AddCustomerDialog extends Dialog implements View.OnClickListener {

        private EditText editTextName;
        private EditText editTextPhone;
        private EditText editTextDebt;
        private EditText editTextIdCode;

        private Button buttonAdd;

        public AddCustomerDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_add_customer); // ارتباط با فایل XML طراحی دیالوگ

            editTextName = findViewById(R.id.editTextName);
            editTextPhone = findViewById(R.id.editTextPhone);
            editTextDebt = findViewById(R.id.editTextDebt);
            editTextIdCode = findViewById(R.id.editTextIdCode);
            buttonAdd = findViewById(R.id.buttonAdd);

            buttonAdd.setOnClickListener(this);

            // تنظیم اندازه و حالت نمایش دیالوگ
            if (getWindow() != null) {
                // Stretches the dialog to full width. The null check covers a dialog that has no
                // window.
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonAdd) {
                String name = editTextName.getText().toString().trim();
                String phone = editTextPhone.getText().toString().trim();
                String debtText = editTextDebt.getText().toString().trim();
                // Persian digits are mapped first, so a debt typed as "۵۰۰" parses as 500.0. An
                // empty field keeps debt at 0.0.
                debtText = convertPersianNumbersToEnglish(debtText);
                String idCode = editTextIdCode.getText().toString().trim();

                // اعتبارسنجی شماره تماس
                if (phone.length() != 11 || !phone.startsWith("0")) {
                    Toast.makeText(v.getContext(),"شماره تماس درست نیست، شماره موبایل صحیح را وارد کنید",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Convert debt to Double if it's not empty
                double debt = 0.0;
                if (!debtText.isEmpty()) {
                    // Any text that is still not a number after conversion is refused.
                    try {
                        debt = Double.parseDouble(debtText);
                    } catch (NumberFormatException e) {
                        Toast.makeText(v.getContext(), "مبلغ بدهی درست نیست", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // kept for the row stored when the server has added the customer
                new_customer_debt = debt;

                // The request carries phone, name, national code and the saved "userid" (empty if
                // missing) as owner_id. The argument order here must match the params indexes read
                // in doInBackground.
                String serverUrl = "https://api.example/mobile_app/AppAPI.php";
                SharedPreferences internalStorage = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                String savedUserId = internalStorage.getString("userid","");
                // Start the web request
                new customers.WebRequestTask(getApplicationContext()).execute(serverUrl, "Add_Customer", phone,name,idCode,savedUserId);

                // Dismisses right away, before the server answers, so a failed request leaves no
                // dialog from which to retry.
                dismiss();
            }
        }
    }
    /**
     * Holds the debt typed in the latest add dialog until onPostExecute uses it for the local row.
     * onPostExecute reads no debt from the reply.
     */
    private double new_customer_debt = 0.0;

    //method to add new customer
    private void addCustomer(Context context, String name, String phone, double debt, String idCode) {
        DataBase.SaminDB newdbHelper = new DataBase.SaminDB(context);
        newdbHelper.getWritableDatabase();

        DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(context);
        newmyDataManager.open(); // Open the database

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("idcode", idCode);
        // A new customer starts with no debt; the typed previous debt is its old debt.
        values.put("debt", 0);
        values.put("olddebt", debt);
        newmyDataManager.insertData("customer", values); // Call the insertData function of your DataManager

        newmyDataManager.close(); // Close the database
        newdbHelper.close();
        refreshActivity(mContext);
    }

    /**
     * Runs the add-customer GET off the main thread and handles the reply on it in onPostExecute.
     * It expects params in the order url, request name, phone, name, national code, owner id.
     */
    public class WebRequestTask extends AsyncTask<String, Void, String> {
        private final Context context;

        public WebRequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {

            // With no params it returns null. Any request name other than "Add_Customer" also
            // yields null.
            if (params.length == 0) {
                return null;
            }

            if (params[1].equals("Add_Customer")) {
                String serverUrl = params[0];
                // Build the GET request URL with query parameters
                try {
                    // Uri.Builder encodes each value, so spaces or Persian letters in the name
                    // reach the server as escaped query text.
                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", "Add_Customer")
                            .appendQueryParameter("customer_number", params[2])
                            .appendQueryParameter("customer_name", params[3])
                            .appendQueryParameter("customer_idcode", params[4])
                            .appendQueryParameter("owner_id", params[5]);

                    String getUrl = builder.build().toString();

                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    // This error text is not a JSON array, so onPostExecute lands in its
                    // JSONException branch and shows the connection toast.
                    return "Error: " + e.getMessage(); // Return error message
                }
            }
            return null;
        }
        /**
         * Reads the whole body line by line and joins the lines without separators, which is
         * enough for a single JSON array. getInputStream throws IOException on an HTTP error
         * status, and doInBackground turns that into the error string. disconnect runs in finally
         * on either path.
         */
        private String performNetworkOperation(String getUrl) throws IOException {
            URL url = new URL(getUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                return response.toString(); // Return the response
            } finally {
                urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Expects a JSON array of objects and acts only on objects that have both
            // add_customer_status and add_customer_message. For each such object, the server's
            // name, phone and code plus new_customer_debt are inserted locally before the message
            // toast. Any parse failure, including a missing field or an error string from
            // doInBackground, stops processing at that point and shows the connection toast.
            try {
                // Parse the JSON array from the result string
                JSONArray jsonArray = new JSONArray(result);
                // Iterate through the JSON array
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("add_customer_status") && jsonObject.has("add_customer_message")) {
                        // Get the message and the customer fields from the JSON object
                        String add_customer_message = jsonObject.getString("add_customer_message");
                        String customer_name = jsonObject.getString("customer_name");
                        String customer_phone = jsonObject.getString("customer_phone");
                        // The debt typed in the add dialog is stored locally as the old debt.
                        double customer_debt = new_customer_debt;
                        String customer_idcode = jsonObject.getString("customer_idcode");
                        addCustomer(context,customer_name,customer_phone,customer_debt,customer_idcode);
                        // Show a toast message with the "add_customer_message"
                        Toast.makeText(context, add_customer_message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context,"وضعیت اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
                // Handle JSON parsing error
            }
        }
    }
}
