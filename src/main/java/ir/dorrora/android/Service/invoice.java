/*
 * Shows a list of stored invoices filtered by the "invoice_tabmode" extra, prints receipts through
 * a remote proxy service bound at startup, and can send an invoice to an external payment activity
 * and record the verified result. onCreate binds the proxy, loads the seller name and code, then
 * queries invoices and hands the cursor to InvoiceAdapter. The adapter's pay button stores the
 * invoice id under "this_invoiceid" in "MyPrefs". onActivityResult reads that id back to set the
 * invoice's status to 1003 once the proxy verifies the payment. onDestroy closes the data manager
 * and unbinds the proxy.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.UUID;

public class invoice extends AppCompatActivity {
    /**
     * Static, so every instance of this activity shares one proxy. It stays null until
     * onServiceConnected runs and is cleared again on disconnect, so every caller has to check for
     * null.
     */
    private static IProxy service;
    private MyServiceConnection connection;
    private String PrintItemInfo="";
    /**
     * Saler_Name and Saler_Code are filled from the first user row in onCreate and printed on each
     * receipt. They stay empty when no user row exists.
     */
    private String Saler_Name="";
    private String Saler_Code="";
    private InvoiceAdapter invoiceAdapter;
    private SQLiteDatabase db;
    private DataBase.MyDataManager myDataManager;
    private DataBase.SaminDB dbHelper;
    private TextView all_invoice_menu;
    private TextView pastpay_invoice_menu;
    private TextView cash_invoice_menu;
    private TextView card_invoice_menu;
    private  SearchView searchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize your views here
        setContentView(R.layout.activity_invoice); // Set your layout file
        getSupportActionBar().hide();
        // Load data from SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // Retrieve TextViews from the included layout
        View toolbarView = findViewById(R.id.main_toolbar);
        // These views live inside the included toolbar, so they are looked up on toolbarView
        // rather than on the activity. They show cached strings, or empty text when nothing is
        // stored yet.
        TextView today_date = toolbarView.findViewById(R.id.navtoday_date);
        TextView remain_time = toolbarView.findViewById(R.id.navmarket_time);
        today_date.setText(sharedPreferences.getString("today_date",""));
        remain_time.setText(sharedPreferences.getString("remain_time",""));
        // Binding is asynchronous, so printing right after onCreate can still find service null
        // and show "Service not available".
        initService();


        all_invoice_menu = findViewById(R.id.all_invoice_menu);
        pastpay_invoice_menu = findViewById(R.id.pastpay_invoice_menu);
        cash_invoice_menu = findViewById(R.id.cash_invoice_menu);
        card_invoice_menu = findViewById(R.id.card_invoice_menu);

        // All four tab buttons follow the same pattern. Each starts a fresh copy of this activity
        // with a different mode, and that copy's onCreate re-runs the query and highlights its own
        // tab.
        all_invoice_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(invoice.this, invoice.class);
                intent.putExtra("invoice_tabmode", "all");
                startActivity(intent);
            }
        });
        pastpay_invoice_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(invoice.this, invoice.class);
                intent.putExtra("invoice_tabmode", "pastpay");
                startActivity(intent);
            }
        });
        cash_invoice_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(invoice.this, invoice.class);
                intent.putExtra("invoice_tabmode", "cash");
                startActivity(intent);
            }
        });
        card_invoice_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(invoice.this, invoice.class);
                intent.putExtra("invoice_tabmode", "card");
                startActivity(intent);
            }
        });

        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db = dbHelper.getWritableDatabase();
        myDataManager= new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();
        Cursor saler_cursor = myDataManager.getuser();
        // moveToFirst is false on an empty table, so the seller fields keep their empty defaults
        // instead of throwing.
        if (saler_cursor != null && saler_cursor.moveToFirst()) {
            int salercodeColumnIndex = saler_cursor.getColumnIndexOrThrow("firstname");
            String first_name = saler_cursor.getString(salercodeColumnIndex);

            int salernameColumnIndex = saler_cursor.getColumnIndexOrThrow("lastname");
            String last_name = saler_cursor.getString(salernameColumnIndex);

            Saler_Name=first_name+" "+last_name;
            Saler_Code=saler_cursor.getString(saler_cursor.getColumnIndexOrThrow("number"));
        }
        // Closed here because the cursor is read only once. The adapter gets its own cursor
        // further down.
        if (saler_cursor != null) saler_cursor.close();

        // Initialize your adapter with a new, empty cursor
        invoiceAdapter = new InvoiceAdapter(this, null);
        ListView listView = findViewById(R.id.listViewInvoices);
        listView.setAdapter(invoiceAdapter);

        // Initialize your MyDataManager and database here
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db = dbHelper.getWritableDatabase();
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();

        // Maps the mode to a status filter: "cash" is 1001, "card" is 1003, "pastpay" is 1002, and
        // any other value passes 0 and highlights the all tab.
        String invoicemode=(getIntent().getStringExtra("invoice_tabmode"));
        int colorResource = getResources().getColor(R.color.white);
        Cursor cursor;
        if(invoicemode.equals("cash")) {
            cursor = myDataManager.getMyInvoices(1001);
            cash_invoice_menu.setTextColor(colorResource);
            cash_invoice_menu.setBackgroundResource(R.drawable.success_design);
        }else if(invoicemode.equals("card")) {
            cursor = myDataManager.getMyInvoices(1003);
            card_invoice_menu.setTextColor(colorResource);
            card_invoice_menu.setBackgroundResource(R.drawable.success_design);
        }else if(invoicemode.equals("pastpay")) {
            cursor = myDataManager.getMyInvoices(1002);
            pastpay_invoice_menu.setTextColor(colorResource);
            pastpay_invoice_menu.setBackgroundResource(R.drawable.success_design);
        }else{
            cursor = myDataManager.getMyInvoices(0);
            all_invoice_menu.setTextColor(colorResource);
            all_invoice_menu.setBackgroundResource(R.drawable.success_design);
        }
        // swapCursor returns the previous cursor without closing it. Here that previous cursor is
        // the null one from construction.
        invoiceAdapter.swapCursor(cursor);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check lets onDestroy run even if onCreate ended before the manager was created.
        if (myDataManager != null) {
            myDataManager.close();
        }
        releaseService();

    }
    /**
     * Binds to the proxy by explicit package and class name. BIND_AUTO_CREATE starts the service
     * if it is not running. The logged boolean only says whether the bind request was accepted;
     * the binder itself arrives later in MyServiceConnection.
     */
    private void initService() {
        Log.i("TAG", "initService()");
        connection = new MyServiceConnection();
        Intent intent = new Intent();
        intent.setClassName("ir.dorrora.android.smartpos",
                "ir.dorrora.android.Service.Proxy");
        boolean ret = bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Log.i("TAG", "initService() bound value: " + ret);
    }
    /* Bind_Proxy_Service */
    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            // asInterface wraps the raw binder in the IProxy interface, so later calls go through
            // the proxy methods.
            service = IProxy.Stub.asInterface(boundService);

        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Sends the finished receipt text to the proxy. A remote failure is shown as a toast with the
     * exception message rather than thrown.
     */
    public void InitialPrintByString(String print_info) {
        if (service != null) {
            try {
                service.PrintByString(print_info);
            } catch (RemoteException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Service not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the logo resource on every call. The bitmap is built even when the service is null
     * and nothing gets printed.
     */
    public void InitialPrintByBitMap() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.print_logo);
        if (service != null) {
            try {
                service.PrintByBitmap(bitmap);
            } catch (RemoteException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Service not available", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void releaseService() {
        // Uses the connection created in initService. Afterwards connection is null, so this is
        // meant to run once per bind.
        unbindService(connection);
        connection = null;
        Log.d("ContentValues", "releaseService(): unbound.");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled transaction may return no result data
        if (data == null) {
            return;
        }
        // State defaults to -1 when the extra is missing, so the request code 7 check below treats
        // a missing State as an error.
        int State = data.getIntExtra("State", -1);
        String RefNum = data.getStringExtra("RefNum");
        String ResNum = data.getStringExtra("ResNum");

        // Request code 1 comes from PaymentManager.initiatePayment. The RefNum and ResNum returned
        // by the payment activity are passed to the proxy for verification.
        if (requestCode == 1) {
            // Without the proxy nothing can be verified, as the print paths say
            if (service == null) {
                Toast.makeText(this, "Service not available", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                int verifyResult=service.VerifyTransaction( 1, RefNum, ResNum);
                // A return of 0 moves the stored invoice to card (1003). A return of 1, paid with the
                // printer out of paper, shows its own message and moves it too.
                if(verifyResult==0) {
                    Toast.makeText(getBaseContext(), "تراکنش با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                    SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    // This is the id saved by the pay button in InvoiceAdapter. If nothing was
                    // saved, the update runs with an empty id.
                    final String invoiceid = sharedPreferences.getString("this_invoiceid", "");
                    String tableName = "invoice_new";
                    String dataLabel = "status";
                    String newDataValue = "1003";
                    String whereClause = "id = ?";
                    String[] whereArgs = {invoiceid};
                    myDataManager.updateData(tableName,dataLabel,newDataValue,whereClause,whereArgs);
                }
                else if ( verifyResult==1) {
                    Toast.makeText(getBaseContext(), "تراکنش با موفقیت ثبت شد، پرینتر فاقد کاغذ است", Toast.LENGTH_LONG).show();
                    // Same update as the 0 branch, written in one call. Any other return value
                    // leaves the invoice status unchanged.
                    myDataManager.updateData("invoice_new", "status", "1003", "id = ?", new String[]{getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("this_invoiceid", "")});
                } else {
                    Toast.makeText(getBaseContext(), "تراکنش با خطا مواجه شده است", Toast.LENGTH_LONG).show();
                }
            } catch (RemoteException e) {
                // A remote failure during verification is rethrown unchecked instead of being
                // shown as a toast.
                throw new RuntimeException(e);
            }
        }
        // Request code 7 comes from GetBalance. Only a nonzero State is reported, and RefNum is
        // appended to the message.
        if (requestCode == 7) {
            if (State != 0) {
                Toast.makeText(getBaseContext(), "Error Happend" + RefNum,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each helper builds an explicit intent for the external payment activity. The intent carries
     * a fresh random UUID as ResNum, AppId "1", a TransType, and Timer 60000. The request code
     * passed to startActivityForResult equals the TransType (1, 7, 6, 2), which lets
     * onActivityResult tell the replies apart.
     */
    public static class PaymentManager extends AppCompatActivity {

        /**
         * Amount is sent as a string, and the caller passes a whole number with no separators. The
         * param argument is not read.
         */
        public static void initiatePayment(Context context, String amount, String param) {
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            Intent intent = new Intent();
            intent.putExtra("Amount", amount);
            intent.putExtra("ResNum", randomUUIDString);
            intent.putExtra("AppId", "1");
            intent.putExtra("TransType", 1);
            intent.putExtra("Timer", 60000);
            intent.setComponent(new ComponentName("ir.dorrora.android.smartpos",
                    "ir.dorrora.android.smartpos.ThirdPartyActivity"));
            // startActivityForResult exists only on Activity, so any other context gets a toast
            // and nothing is launched. The result goes back to the passed activity's
            // onActivityResult.
            if (context instanceof Activity) {
                // If your context" is an activity you can start A activity
                Activity activity = (Activity) context;
                Toast.makeText(context, "بررسی نتیجه تراکنش", Toast.LENGTH_LONG).show();
                activity.startActivityForResult(intent, 1);
            } else {
                Toast.makeText(context, "\u064fSome thing went wrong in context", Toast.LENGTH_LONG).show();
            }
        }
        public static void GetBalance (Context context)
        {
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            Intent intent = new Intent();

            intent.putExtra("ResNum", randomUUIDString);
            intent.putExtra("AppId", "1");
            // TransType 7 with request code 7 matches the State check in onActivityResult.
            intent.putExtra("TransType", 7);
            intent.putExtra("Timer", 60000);
            intent.setComponent(new ComponentName("ir.dorrora.android.smartpos",
                    "ir.dorrora.android.smartpos.ThirdPartyActivity"));

            if (context instanceof Activity) {
                // If your context" is an activity you can start A activity
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 7);
            } else {
                Toast.makeText(context, "\u064fSome thing went wrong in context", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Sends TransType 6 with request code 6. No Amount is included.
         */
        public static void DirectCharge (Context context)
        {
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            Intent intent = new Intent();

            intent.putExtra("ResNum", randomUUIDString);
            intent.putExtra("AppId", "1");
            intent.putExtra("TransType", 6);
            intent.putExtra("Timer", 60000);
            intent.setComponent(new ComponentName("ir.dorrora.android.smartpos",
                    "ir.dorrora.android.smartpos.ThirdPartyActivity"));

            if (context instanceof Activity) {
                // If your context" is an activity you can start A activity
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 6);
            } else {
                Toast.makeText(context, "\u064fSome thing went wrong in context", Toast.LENGTH_LONG).show();
            }
        }
        /**
         * BillId and PayId are passed through unchanged alongside TransType 2 and request code 2.
         */
        public static void Billing (Context context,String BillId,String PayId)
        {
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            Intent intent = new Intent();

            intent.putExtra("ResNum", randomUUIDString);
            intent.putExtra("AppId", "1");
            intent.putExtra("BillId", BillId);
            intent.putExtra("PayId", PayId);
            intent.putExtra("TransType", 2);
            intent.putExtra("Timer", 60000);
            intent.setComponent(new ComponentName("ir.dorrora.android.smartpos",
                    "ir.dorrora.android.smartpos.ThirdPartyActivity"));

            if (context instanceof Activity) {
                // If your context" is an activity you can start A activity
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, 2);
            } else {
                Toast.makeText(context, "\u064fSome thing went wrong in context", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A non-static inner class, so it reads the outer activity's intent, resources, seller fields
     * and helper methods directly.
     */
    class InvoiceAdapter extends CursorAdapter
    {
        public InvoiceAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates rows without attaching them to the parent, because ListView attaches them
            // itself.
            return LayoutInflater.from(context).inflate(R.layout.row_invoice_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextView customer_number = view.findViewById(R.id.textViewCustomerNumber);
            TextView invoiceid = view.findViewById(R.id.invoiceid);
            TextView invoiceAmount = view.findViewById(R.id.textViewInvoiceAmount);
            TextView invoiceType = view.findViewById(R.id.textViewInvoiceType);
            TextView invoiceTime = view.findViewById(R.id.textViewTime);
            TextView printButton = view.findViewById(R.id.printbutton);
            TextView finalpaybutton = view.findViewById(R.id.finalpaybutton);

            // In pastpay mode the pay button is shown and the amount turns red. In other modes the
            // button keeps whatever visibility the layout sets.
            if(getIntent().getStringExtra("invoice_tabmode").equals("pastpay")) {
                finalpaybutton.setVisibility(View.VISIBLE);
                int colorResource = getResources().getColor(R.color.red);
                invoiceAmount.setTextColor(colorResource);
            }

            // Retrieve the appropriate column values from the cursor
            String this_invoiceid = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String customer_number_text = cursor.getString(cursor.getColumnIndexOrThrow("customer_phone"));
            String invoiceAmount_text = cursor.getString(cursor.getColumnIndexOrThrow("invoice_total"));
            String invoiceDate_text = cursor.getString(cursor.getColumnIndexOrThrow("updated_at"));
            String invoice_items_Text = cursor.getString(cursor.getColumnIndexOrThrow("invoice_items"));
            // Status picks the label: 1001, 1002 and 1003 each have one. Any other status leaves
            // the label empty.
            Integer InvoiceStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            String InvoiceType = "";
            if(InvoiceStatus==1001){
                InvoiceType = "نقدی";
            }
            if(InvoiceStatus==1002){
                InvoiceType = "آماری";
            }
            if(InvoiceStatus==1003){
                InvoiceType = "کارتی";
            }

            // Create a DecimalFormat instance for formatting
            DecimalFormat df = new DecimalFormat("#,###");
            // invoice_total must parse as a number, or this throws. For example "1250000" is shown
            // as 1,250,000.
            double invoiceAmountDouble = Double.parseDouble(invoiceAmount_text);

            customer_number.setText(customer_number_text);
            invoiceid.setText(this_invoiceid);
            invoiceAmount.setText(df.format(invoiceAmountDouble));
            invoiceTime.setText(invoiceDate_text);
            invoiceType.setText(InvoiceType);

            // Copied into a variable that is never reassigned, so the anonymous listener can
            // capture it.
            String finalInvoiceType = InvoiceType;
            // Set an OnClickListener to handle button clicks
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // You can access the invoice details using your local variables
                    printInvoice(customer_number_text, invoiceAmountDouble, finalInvoiceType, invoice_items_Text);
                }
            });
            finalpaybutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Casting truncates any fraction. For example 1250000.75 becomes "1250000",
                    // which is the amount string sent to the payment activity.
                    int invoice_amount_int = (int) invoiceAmountDouble;
                    String invoice_amount = String.valueOf(invoice_amount_int);
                    // Saving the id before starting the payment is what lets onActivityResult know
                    // which invoice to update. A newer tap overwrites the saved id.
                    saveDataToSharedPreferences("this_invoiceid", getApplicationContext(), this_invoiceid);
                    saveDataToSharedPreferences("invoice_amount", getApplicationContext(), invoice_amount);
                    Toast.makeText(getApplicationContext(), "در حال انتقال به درگاه بانکی", Toast.LENGTH_LONG).show();
                    PaymentManager.initiatePayment(invoice.this,invoice_amount,"");
                }
            });

        }



        /**
         * Builds the whole receipt as one string from dashed separators and labelled lines, with
         * the invoice_items text inserted as is. It prints the logo bitmap first and then the
         * text, so the logo sits above the receipt.
         */
        private void printInvoice(String customer_number,double total_invoice, String paymenttype,String detail)
        {
            // Get the current date and time
            Calendar calendar = Calendar.getInstance();
            // Hour, minute and second are not zero-padded. For example 9:05:03 becomes 9:5:3
            // before conversion to Persian digits.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Get the current month (0-based, so add 1 to get the actual month)
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            String today_date=sharedPreferences.getString("today_date","");
            // Keeps only the part before the first comma. For example "A, B" prints as "A", and a
            // date with no comma prints whole.
            int comma_index=today_date.indexOf(",");
            if(comma_index!=-1) {
                today_date=today_date.substring(0, comma_index);
            }
            DecimalFormat df = new DecimalFormat("#,###");
            String print_info="";
            print_info= print_info+"|-----------------------------------------------|";
            print_info= print_info+"\n";
            print_info= print_info+"تاریخ:" + today_date+" "+convertToPersian(String.valueOf(hour)) +
                    ":"+convertToPersian(String.valueOf(minute))+":"+convertToPersian(String.valueOf(second));
            print_info= print_info+"\n";
            print_info= print_info+"فروشنده: "+Saler_Name;
            print_info= print_info+" غرفه "+Saler_Code;
            print_info= print_info+"\n";
            print_info= print_info+"خریدار: "+customer_number;
            print_info= print_info+"\n";
            print_info= print_info+"|-----------------------------------------------|";
            print_info= print_info+"\n";
            print_info= print_info+"نوع";
            print_info= print_info+"\n";
            print_info= print_info+"      \u0648\u0632\u0646     \u06a9\u0633\u0631 \u0648\u0632\u0646        \u0641\u06cc        \u0645\u0628\u0644\u063a";
            print_info= print_info+"\n";
            print_info= print_info+"|-----------------------------------------------|";
            print_info= print_info+"\n";
            print_info= print_info+detail;
            print_info= print_info+"\n";
            print_info= print_info+"|-----------------------------------------------|";
            print_info= print_info+"\n";
            print_info= print_info+"\n";
            // The total uses the same #,### grouping as the list rows and is followed by the
            // payment label.
            print_info= print_info+"مجموع : "+df.format(total_invoice)+" ریال_"+paymenttype;
            print_info= print_info+"\n";
            print_info= print_info+customer_number+"، مشتری عزیز ";
            print_info= print_info+"این برگه رسید خرید شما می باشد و به همراه داشتن این رسید جهت خروج اقلام خریداری شده از میدان مرکزی تره بار الزامی است";
            print_info= print_info+"\n"+"\n"+"\n";
            InitialPrintByBitMap();
            InitialPrintByString(print_info);
        }

    }

    /**
     * apply writes to disk in the background but updates the in-memory copy at once, so a later
     * getString in this process sees the value straight away.
     */
    private void saveDataToSharedPreferences(String name,Context mContext,String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.apply();
    }


    @Override
    public void onBackPressed() {
        // super finishes this activity, and then the home activity is started explicitly.
        super.onBackPressed();
        Intent intent = new Intent(this, home.class);
        startActivity(intent);
    }


    public String convertToPersian(String englishNumber) {
        String[] persianDigits = {"\u06f0", "\u06f1", "\u06f2", "\u06f3", "\u06f4", "\u06f5", "\u06f6", "\u06f7", "\u06f8", "\u06f9"};
        StringBuilder persianNumber = new StringBuilder();

        for (char c : englishNumber.toCharArray()) {
            if (Character.isDigit(c)) {
                int index = Character.getNumericValue(c);
                persianNumber.append(persianDigits[index]);
            } else {
                persianNumber.append(c);
            }
        }

        return persianNumber.toString();
    }

}
