/*
 * Runs the home screen. onCreate builds the dialogs and click handlers, reads the stored user and
 * product rows, and starts three background GET requests. onPostExecute sorts each JSON reply by
 * its keys into product and customer upserts, account and market status, and an update check.
 * Three flags set there (activation, market_open and under_update) decide what the navigation
 * tiles do, and each starts at the value that lets navigation through until a reply changes it. A
 * newer build is downloaded into the app's external Downloads directory and installed from there
 * by checkIfUpdateIsDownloaded. Payments leave through PaymentHandler and return through
 * onActivityResult.
 */
package ir.dorrora.android.Service;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pos.device.printer.PrintTask;
import com.pos.device.printer.Printer;
import com.pos.device.printer.PrinterCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPosPrinterEvent so the print callbacks come back to this activity. The log button
 * passes home.this to Device.directPrint, and onPrintEnd uses that callback to chain a second
 * print after the first one ends.
 */
public class home extends AppCompatActivity implements IPosPrinterEvent {
   /**
    * Shown whenever under_update is set. Its cancel button first tries to install an already
    * downloaded APK, and only then dismisses the dialog.
    */
   private Dialog update_dialog;
    private Dialog direct_payment_dialog;
    private Dialog warning_dialog;
    private EditText direct_payment_amount;
    private Spinner spinnerPaymentType;
    private ProgressBar progressBar;
    private LinearLayout storage_activity, report_activity, rule_activity, sale_activity, price_activity, invoice_activity, service_activity, guide_activity;
    /**
     * db is a writable handle kept for the direct delete of businessCustomers rows in
     * onPostExecute. All other reads and writes go through myDataManager or fresh handles from
     * dbHelper.
     */
    private DataBase.SaminDB dbHelper;
    private SQLiteDatabase db;
    /**
     * Queried once in onCreate and kept open. The sale tile uses its row count to choose a screen,
     * so the count reflects the table as it was when the activity was created.
     */
    private Cursor myproductcursor;
    /**
     * Opened in onCreate before any reply can be handled and closed in onDestroy. Every insert and
     * update made from onPostExecute goes through it.
     */
    private DataBase.MyDataManager myDataManager;
    /**
     * Compared with the server's apkversion. With this value, a reply of 22 starts the update
     * path, while a reply of 21 or lower does nothing.
     */
    private int current_version = 21;
     /**
      * Stays null until a reply offers a newer version. checkIfUpdateIsDownloaded and
      * onUpdateButtonClick both read this field, so it must be set before either is called for a
      * new download.
      */
     private String apkName;
    private Bitmap logoBitmap;
    private Bitmap logoBitmap1;
    private ImageView logoimageview;
    private Bitmap textBitmap;
    private boolean isLogoPrinted = false; // Set once the logo is printed and the text bitmap has been sent
    /**
     * This list and the next five are filled together, one entry per local product row in cursor
     * order, so index i refers to the same product in each of them.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> productTitles = new ArrayList<>();
    private ArrayList<String> maxprices = new ArrayList<>();
    private ArrayList<String> myprices = new ArrayList<>();
    private ArrayList<Integer> ThisProductId = new ArrayList<>();
    private ArrayList<Integer> FavStatus = new ArrayList<>();
    private Dialog exit_dialog;
    /**
     * Cleared when the check_activity reply reports "inactive". Nothing in this class sets it back
     * to true, so the restriction lasts for the life of this instance.
     */
    private boolean activation = true;
    /**
     * Snapshot of each product's stored maxprice taken in onCreate. onPostExecute compares
     * incoming max_price values against it to decide whether myprice must be reset.
     */
    HashMap<Integer,String> maxprice_basedon_pid = new HashMap<Integer, String>();
    /**
     * Set once a newer version is found. From then on every tile shows the update dialog instead
     * of navigating.
     */
    private boolean under_update = false;
    private Device device;
    private Printer printer;
    private WebView bannerWebView;
    /**
     * Cleared when the status reply carries remain_time "-1". Each tile checks it first and stops
     * with a toast while it is false.
     */
    private boolean market_open = true;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSupportActionBar().hide();

        // If getInstance throws, device stays null and the failure is only reported in a toast and
        // the log.
        try {
            device = Device.getInstance(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error initializing device: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The banner is a remote page with JavaScript enabled. Setting a plain WebViewClient makes
        // links load inside this view instead of being handed to a browser.
        bannerWebView = findViewById(R.id.bannerWebView);
        WebSettings webSettings = bannerWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // Enable JavaScript if needed
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

         bannerWebView.setWebViewClient(new WebViewClient());
        String banner_source = "https://banner.example/mobile_app/frontend/saminbanner.php";
            bannerWebView.loadUrl(banner_source);


        direct_payment_dialog = new Dialog(this);
        direct_payment_dialog.setContentView(R.layout.direct_payment);
        // Set the width of the dialog wrt to screen size
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the dialog's existing window attributes so that only the width changes.
        // For example, on a screen 720 px wide the width becomes (int)(720 × 0.8) = 576.
        layoutParams.copyFrom(direct_payment_dialog.getWindow().getAttributes());
        double ratio = 0.8; // Ratio of the screen width (80%)
        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels*ratio);
        direct_payment_dialog.getWindow().setAttributes(layoutParams);
        direct_payment_amount = direct_payment_dialog.findViewById(R.id.direct_payment_amount);
        spinnerPaymentType = direct_payment_dialog.findViewById(R.id.spinnerPaymentType);
        Button directpayButton = direct_payment_dialog.findViewById(R.id.directpayButton);
            //when in each activity open the direct_payment_dialog, text in direct_payment_amount must be clear
        direct_payment_amount.setText("");
        // Reformats the amount with US thousands separators as the user types, and keeps a
        // spelled-out version of the amount under the field.
        direct_payment_amount.addTextChangedListener(new TextWatcher() {
            // Holds the last text this watcher wrote, so afterTextChanged can tell its own writes
            // apart from user edits.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

             @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {
                // The listener is detached before setText and reattached at the end. Without this,
                // each setText would fire afterTextChanged again and recurse.
                direct_payment_amount.removeTextChangedListener(this);

                // Commas from the previous formatting are stripped before parsing. For example,
                // typing a 7 after "123,456" gives "123,4567", which becomes "1234567".
                String cleanString = s.toString().replaceAll("[,]", "");
                    if (cleanString.isEmpty()) {
                        // If the cleaned string is empty, reset the current state
                        // and clear the EditText
                        current = "";
                        direct_payment_amount.setText("");


                        TextView card_amount_in_tomans = direct_payment_dialog.findViewById(R.id.amount_in_words);
                        card_amount_in_tomans.setText("");

                    } else {
                        // Parse the rest of the number and format it
                        try {
                            // Continuing the example, "1234567" becomes the BigDecimal 1234567, is
                            // formatted as "1,234,567", and the cursor moves to the end. The words
                            // label gets the converter's output followed by the currency suffix.
                            BigDecimal parsed = new BigDecimal(cleanString);
                            String formatted = NumberFormat.getInstance(Locale.US).format(parsed);
                            current = formatted;

                            direct_payment_amount.setText(formatted);
                            direct_payment_amount.setSelection(formatted.length());


                            TextView card_amount_in_tomans = direct_payment_dialog.findViewById(R.id.amount_in_words);
                            card_amount_in_tomans.setText(NumberToWordsConverter.convertNumberToPersianWords(parsed.doubleValue())+" ریال");
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                direct_payment_amount.addTextChangedListener(this);
                }
            }
        });

        // Commas are removed before parsing, so "1,500,000" becomes 1500000. An empty field
        // returns without doing anything. The new BigDecimal throws NumberFormatException on
        // non-numeric text, and longValueExact throws ArithmeticException for a fractional amount
        // or one outside the long range. Neither exception is caught here. The request goes out
        // with request code 1001, which comes back through onActivityResult.
        directpayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the amount entered by the user
                String amountStr = direct_payment_amount.getText().toString().replaceAll("[,]","").trim();
                if (amountStr.isEmpty()) {
                    return;
                }
                BigDecimal amountDecimal = new BigDecimal(amountStr);
                long amount = amountDecimal.longValueExact();

                // Get the selected payment type
                String selectedPaymentType = spinnerPaymentType.getSelectedItem().toString();

                // Send the payment request for the entered amount
                PaymentHandler.sendPaymentRequest(home.this, amount,1001);

                // Dismiss the dialog after processing the payment
                direct_payment_dialog.dismiss();
            }
        });

        // The message and info text views in this dialog are filled by onPostExecute before it is
        // shown for an inactive account. A tile click before that shows the layout's default text.
        warning_dialog = new Dialog(this);
        warning_dialog.setContentView(R.layout.warning_alert_dialog);
        TextView gotit_button = warning_dialog.findViewById(R.id.gotit_button);
        // Hidden only when a status reply with the activity keys arrives, so it stays visible if
        // that request fails.
        progressBar = findViewById(R.id.progressBar);

        gotit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warning_dialog.dismiss();
            }
        });

        ImageView refresh_button = findViewById(R.id.refreshButton);
        refresh_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart the current activity
                Intent intent = new Intent(home.this, home.class);
                startActivity(intent);
            }
        });

        ImageView log_button = findViewById(R.id.logButton);
        log_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create a Bitmap with a background color
                int width = 400;
                // The canvas is 400 × (7 × 60) = 420 px. The text bitmap is built before the logo
                // print starts, so it is ready when onPrintEnd asks for it.
                int numberOfLines = 7;
                int heightPerLine = 60; // Assuming 60 pixels per line
                int height = numberOfLines * heightPerLine;
                // Splitting on "\n" gives three lines: the title, an empty line and the "nline"
                // marker. createTestBitmap draws the marker as a dashed rule.
                String text = "نرم افزار پرداخت سیب\n\nnline";
                textBitmap = createTestBitmap(width, height, text);

                logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.beh_pardakht2);
                if (logoBitmap != null) {
                     isLogoPrinted = false; // Reset the flag so the text bitmap follows the logo
                    // The flag is reset before printing, so the first onPrintEnd prints
                    // textBitmap.
                    device.directPrint(logoBitmap, home.this);
                } else {
                    Log.e("MainActivity", "Failed to load logo bitmap.");
                }
            }
        });


        ImageView exit_button = findViewById(R.id.exitButton);
        // exit_dialog is assigned a few statements further down. This listener reads the field
        // only when clicked, which is after onCreate has set it.
        exit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.show();
            }
        });

        exit_dialog = new Dialog(this);
        exit_dialog.setContentView(R.layout.exit_dialog);
        TextView exit_is_ok = exit_dialog.findViewById(R.id.exit_is_ok);
        TextView cancel_button = exit_dialog.findViewById(R.id.cancel_button);
        exit_is_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends MainActivity the "exit" extra. This activity is not finished here.
                Intent i = new Intent(home.this,MainActivity.class);
                i.putExtra("exit","true");
                startActivity(i);

            }
        });
        //cancel button
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialog.dismiss();
            }
        });

        update_dialog = new Dialog(this);
        update_dialog.setContentView(R.layout.update_dialog);
        TextView dismiss_button = update_dialog.findViewById(R.id.cancel_button);

       dismiss_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the install before dismissing, so closing the dialog still launches the
                // installer once the APK exists.
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.dismiss();
            }
        });

        String serverUrl = "https://service.example/mobile_app/AppAPI.php";
        SharedPreferences sharedPreferences_userinfo = this.getApplicationContext().getSharedPreferences("UserInfo", MODE_PRIVATE);
        // The user id comes from the UserInfo preferences and defaults to an empty string when
        // none is saved.
        String saved_userid = sharedPreferences_userinfo.getString("userid", "");

        WebRequestTask task = new WebRequestTask(home.this,serverUrl);
        // Parameters are [url, request, id, terminal]. check_activity sends the id as owner_id,
        // products sends it as salerid with an empty terminal, and businessCustomers sends both
        // empty. With the default executor the three tasks run one after another, and their
        // replies are handled in order on the main thread.
        task.execute(serverUrl,"check_activity",saved_userid,"");
        // Instantiate and execute the WebRequestTask

        WebRequestTask task2 = new WebRequestTask(home.this,serverUrl);
        // Pass parameters to doInBackground
        task2.execute(serverUrl,"products",saved_userid,"");

        // Instantiate and execute the WebRequestTask
        WebRequestTask task3 = new WebRequestTask(home.this,serverUrl);
        task3.execute(serverUrl, "businessCustomers","", "");


        price_activity = findViewById(R.id.priceIcon);
        storage_activity = findViewById(R.id.storageIcon);
        sale_activity = findViewById(R.id.saleIcon);
        invoice_activity = findViewById(R.id.invoiceIcon);
        service_activity = findViewById(R.id.serviceIcon);
        guide_activity = findViewById(R.id.guideIcon);
        report_activity = findViewById(R.id.reportIcon);
        rule_activity = findViewById(R.id.ruleIcon);


        TextView welcome = findViewById(R.id.welcome);
        TextView terminal = findViewById(R.id.terminal);

        // Every tile checks in the same order. A closed market shows a toast and stops. Otherwise
        // an ongoing update tries the install and shows the update dialog. Otherwise the tile
        // navigates if activation is true, or shows the warning dialog if it is false.
        storage_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else if (activation) {
                Intent intent = new Intent(this, storage.class);
                startActivity(intent);
            } else {
                warning_dialog.show();
            }
        });

        report_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else if (activation) {
                // Despite the report tile's name, it opens the customers screen.
                Intent intent = new Intent(this, customers.class);
                startActivity(intent);
            } else {
                warning_dialog.show();
            }
        });

        rule_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else if (activation) {
                // The dialog is reused between clicks, so the amount and hint are reset each time.
                // The soft input mode plus showSoftInput open the keyboard on the focused field.
                direct_payment_amount.setText("");
                direct_payment_amount.setHint("مبلغ (ریال)");
                direct_payment_dialog.show();
                direct_payment_amount.requestFocus();
                direct_payment_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(direct_payment_amount, InputMethodManager.SHOW_IMPLICIT);
            } else {
                warning_dialog.show();
            }
        });

        price_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else if (activation) {
                Intent intent = new Intent(this, Product.class);
                startActivity(intent);
            } else {
                warning_dialog.show();
            }
        });

        invoice_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else if (activation) {
                Intent intent = new Intent(this, invoice.class);
                // "all" is passed as invoice_tabmode to select the invoice screen's tab mode.
                intent.putExtra("invoice_tabmode", "all");
                startActivity(intent);
            } else {
                warning_dialog.show();
            }
        });

        service_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else {
                Toast.makeText(home.this, "این بخش به زودی اضافه خواهد شد", Toast.LENGTH_SHORT).show();
            }
        });

        guide_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else {
                Intent intent = new Intent(this, guide.class);
                 startActivity(intent);
            }
        });

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The pager shows three copies of the same drawable.
        List<Integer> imageResources = Arrays.asList(R.drawable.banner_slide1,R.drawable.banner_slide1,R.drawable.banner_slide1);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageResources);
        viewPager.setAdapter(adapter);


        // The database objects are created after the requests are started. This is still in time,
        // because onPostExecute is posted to the main thread and cannot run until onCreate
        // returns.
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db = dbHelper.getWritableDatabase();
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();
        myproductcursor = myDataManager.getMyProducts();

        // Show the stored user's name and terminal number
        Cursor usercursor = myDataManager.getuser();
        // Only the first user row is used, and only the name and terminal number are shown.
        if (usercursor != null && usercursor.moveToFirst()) {
                int userid_column_ind = usercursor.getColumnIndex("userid");
                int userid = usercursor.getInt(userid_column_ind);

                int firstname_column_ind = usercursor.getColumnIndex("firstname");
                String firstname = usercursor.getString(firstname_column_ind);

                int lastname_column_ind = usercursor.getColumnIndex("lastname");
                String lastname = usercursor.getString(lastname_column_ind);

                int phone_column_ind = usercursor.getColumnIndex("phone");
                String phone = usercursor.getString(phone_column_ind);

                int number_column_ind = usercursor.getColumnIndex("number");
                String number = usercursor.getString(number_column_ind);

                int terminalnumber_column_ind = usercursor.getColumnIndex("terminalnumber");
                String terminalnumber = usercursor.getString(terminalnumber_column_ind);

                int status_column_ind = usercursor.getColumnIndex("status");
                String status = usercursor.getString(status_column_ind);

                welcome.setText(firstname+" "+lastname+" "+"به سمین خوش آمدید");
                terminal.setText("شماره ترمینال : "+terminalnumber);
        }
        if (usercursor != null) usercursor.close();

        Cursor cursor = myDataManager.getAllProducts();

        // A productid repeated across rows overwrites its earlier map entry, while the parallel
        // lists keep both rows.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int title_column_ind = cursor.getColumnIndex("title");
                String title = cursor.getString(title_column_ind);

                int myprice_column_ind = cursor.getColumnIndex("myprice");
                String myprice = cursor.getString(myprice_column_ind);

                int maxprice_column_ind = cursor.getColumnIndex("maxprice");
                String maxprice = cursor.getString(maxprice_column_ind);

                int iconurl_column_ind = cursor.getColumnIndex("iconurl");
                String iconurl = cursor.getString(iconurl_column_ind);
                // stored icon paths are relative to the server root
                iconurl = "https://service.example/" + iconurl;


                int productid_column_ind = cursor.getColumnIndex("productid");
                Integer thisproductid = cursor.getInt(productid_column_ind);

                int favstatus_column_ind = cursor.getColumnIndex("favourit_status");
                Integer thisfavstatus = cursor.getInt(favstatus_column_ind);


                productTitles.add(title);
                maxprices.add(maxprice);
                myprices.add(myprice);
                images.add(iconurl);
                ThisProductId.add(thisproductid);
                FavStatus.add(thisfavstatus);
                // Stored as the raw cursor string, which is the form the incoming max_price is
                // compared against later.
                maxprice_basedon_pid.put(thisproductid,maxprice);


            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        sale_activity.setOnClickListener(v -> {
            if (!market_open) {
                // Display a toast message to inform the user that the activity is not available
                Toast.makeText(getApplicationContext(), "میدان تره بار شیراز هم اکنون تعطیل است", Toast.LENGTH_SHORT).show();
                return;
            }
            if (under_update) {
                checkIfUpdateIsDownloaded(apkName);
                update_dialog.show();
            } else if (activation) {
                // Opens MyProduct when the saved cursor had any rows when the activity was
                // created, and falls back to the full Product list otherwise.
                if (myproductcursor != null && myproductcursor.getCount() > 0) {
                    Intent intent = new Intent(this, MyProduct.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, Product.class);
                    startActivity(intent);
                }
            } else {
                warning_dialog.show();
            }
        });

    }

    private void printText(String text){
        // create PrintTask
        PrintTask task = new PrintTask();

        PrinterCallback mcb = new PrinterCallback() {
            @Override
            public void onResult(int i, PrintTask printTask) {
                Log.e("Printer", "Print result: " + printTask);
            }
        };

        try {
            printer.startPrint(task, mcb);

        } catch (Exception e) {
            Log.e("Printer", "Print error", e);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // Every result is forwarded to PaymentHandler. This includes request code 1001 from the
       // direct payment dialog and any codes started through PaymentManager from this activity.
       PaymentHandler.processActivityResult(this,requestCode,resultCode,data);
    }

    /**
     * A non-static inner class, so onPostExecute can update this activity's fields, dialogs and
     * views directly. context is used for toasts and preferences.
     */
    public class WebRequestTask extends AsyncTask<String, Void, String> {
        private final Context context;
        private final String requested_serverUrl;

        public WebRequestTask(Context context, String ServerUrl) {
            this.context = context;
            this.requested_serverUrl = ServerUrl;
        }

        /**
         * params[0] is the base URL and params[1] the request name. add_direct_payment reads
         * indexes up to 6, check_activity up to 2, and every other request up to 3, so callers
         * must pass at least that many values.
         */
        @Override
        protected String doInBackground(String... params) {
            if (params.length == 0) {
                return null;
            }
            String serverUrl = params[0];

            // The selected payment type is sent only by the add_direct_payment branch.
            String selectedPaymentType = spinnerPaymentType.getSelectedItem().toString();

               // Index mapping for this request: [2] owner_id, [3] ref_num, [4] res_num, [5]
               // amount and [6] status.
               if (params[1].equals("add_direct_payment")) {
                try {
                    Uri.Builder uriBuilder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", params[1])
                            .appendQueryParameter("owner_id", params[2])
                            .appendQueryParameter("amount", params[5])
                            .appendQueryParameter("type", selectedPaymentType)
                            .appendQueryParameter("ref_num", params[3])
                            .appendQueryParameter("status", params[6])
                            .appendQueryParameter("res_num", params[4]);

                    String getUrl = uriBuilder.build().toString();
                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException becomes an "Error: ..." string. onPostExecute cannot parse
                    // that as a JSON array, so it ends in the connectivity toast.
                    return "Error: " + e.getMessage();
                }
            } else if (params[1].equals("check_activity")) {
                try {
                    Uri.Builder uriBuilder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", params[1])
                            .appendQueryParameter("owner_id", params[2]);

                    String getUrl = uriBuilder.build().toString();
                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }
            } else {
                try {
                   Uri.Builder uriBuilder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", params[1])
                            .appendQueryParameter("salerid", params[2])
                            .appendQueryParameter("terminal", params[3]);

                    String getUrl = uriBuilder.build().toString();
                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }
            }
        }

        /**
         * Sends a plain GET. For error status codes getInputStream throws, and the caller turns
         * that into its error string. The connection is closed in every case.
         */
        private String performNetworkOperation(String urlString) throws IOException {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line;
                // Lines are joined without separators, which leaves JSON content intact.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                return response.toString();
            } finally {
                urlConnection.disconnect();
            }
        }
        @Override
        protected void onPostExecute(String result) {
            try {
                // Parse the JSON response
                boolean productIsNew = false;
                boolean IsUpdateProduct = false;
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int productid ;
                    String title;
                    String category;
                    String Show_Status;
                    // New visible products are stored with 1001 and invisible ones with 1002.
                    int favourit_status=1001;
                    String iconurl;
                    String minprice;
                    String maxprice;
                    String liveprice;
                    String storage;
                    String myprice;
                    String updated_at;
                    String created_at;

                    if (jsonObject.has("id") && jsonObject.has("title") && jsonObject.has("category_id")
                            && jsonObject.has("storage") && jsonObject.has("icon_url") && jsonObject.has("min_price")
                            && jsonObject.has("max_price") && jsonObject.has("updated_at") && jsonObject.has("created_at")
                    && jsonObject.has("show_status")) {

                        productid = jsonObject.getInt("id");
                        title = jsonObject.getString("title");
                        category = jsonObject.getString("category_id");
                        Show_Status = jsonObject.getString("show_status");
                        if (Show_Status.equals("invisible")){
                            favourit_status = 1002;
                            // DeactiveProduct runs before the existence check. For a product not
                            // yet stored it matches no row, and the insert below carries 1002
                            // instead.
                            DeactiveProduct(productid,favourit_status);
                        }
                        iconurl = jsonObject.getString("icon_url");
                        minprice = jsonObject.getString("min_price");
                        maxprice = jsonObject.getString("max_price");
                        liveprice = jsonObject.getString("now_price");
                        storage = jsonObject.getString("storage");
                        // A newly inserted product starts with its own price equal to the max
                        // price.
                        myprice = maxprice;
                        updated_at = jsonObject.getString("updated_at");
                        created_at = jsonObject.getString("created_at");

                        if (!isProductExists(productid)){
                            productIsNew = true;
                            insertProduct(productid,title,category,favourit_status, iconurl, minprice, maxprice,liveprice,storage, myprice, updated_at,created_at );
                         } else {
                            IsUpdateProduct = true;
                            // For example, if the snapshot holds "50000" and the reply says
                            // "55000", updateFullProduct passes the new max as myPrice and resets
                            // myprice to 55000. If the values are equal or the id is missing from
                            // the snapshot, updateProduct leaves myprice as it is. The snapshot is
                            // not refreshed, so later replies are compared against the onCreate
                            // values.
                            String maxPriceFromDatabase = maxprice_basedon_pid.get(productid);
                            //in case of updating my price must update with the new maxprice
                            if  ((maxPriceFromDatabase != null) && (maxPriceFromDatabase.equals(maxprice) == false))
                            {
                                updateFullProduct(productid,title,category, iconurl, maxprice, minprice, maxprice,liveprice,storage, updated_at,created_at);
                            }
                            else{
                                // Neither update touches favourit_status, so for existing rows
                                // only DeactiveProduct changes it here. A product that becomes
                                // visible again keeps 1002.
                                updateProduct(productid,title,category, iconurl, minprice, maxprice,liveprice,storage, updated_at,created_at);
                            }
                         }
                    }

                    // Check if the expected keys are present in each JSON object
                    String phone;
                    String role;
                    String name;
                    String debt;
                    String number;

                    if (jsonObject.has("id") && jsonObject.has("first_name")
                            && jsonObject.has("last_name") && jsonObject.has("phone")
                            && jsonObject.has("terminal_number") && jsonObject.has("role")
                            && jsonObject.has("number") && jsonObject.has("updated_at") && jsonObject.has("created_at")) {
                        // Extract values from the JSON object
                        phone = jsonObject.getString("phone");
                        role = jsonObject.getString("role");
                        name = jsonObject.getString("first_name")+" "+jsonObject.getString("last_name");
                        number = jsonObject.getString("number");
                        debt = "0";
                        updated_at = jsonObject.getString("updated_at");
                        created_at = jsonObject.getString("created_at");
                        //insert new busines customer if each value is new.
                        if (!isBusinessCustomerExists(phone)){
                            // A new phone is inserted whatever its role. The role test below
                            // applies only to rows that already exist.
                            insertBussinessCustomer(name, phone, number,debt, updated_at,created_at );
                        }
                        else{

                            // An existing customer whose role contains the text checked here is
                            // updated. Any other existing row with that phone is deleted.
                            if (role.contains("فروشنده")) {
                                updateBussinessCustomer(name, phone, number,debt, updated_at,created_at);
                            }
                            else{
                            String whereClause = "phone = ?"; // Rows are identified by phone
                            String[] whereArgs = {phone};
                            // Delete the row from the table
                            db.delete("businessCustomers", whereClause, whereArgs);
                        }
                    }
                    }

                    if(jsonObject.has("today_date") && jsonObject.has("remain_time") && jsonObject.has("warning_message") && jsonObject.has("activity") && jsonObject.has("warning_info"))

                    {
                        String warning_info, warning_message, today_date, remain_time, activity;
                       //if each group is active or not.
                        activity = jsonObject.getString("activity");
                         // Only "inactive" changes anything. The warning dialog is filled and
                         // shown, and activation is cleared for the rest of this instance.
                         if (activity.equals("inactive")) {
                            warning_message = jsonObject.getString("warning_message");
                            warning_info = jsonObject.getString("warning_info");
                             TextView warning_message_text = warning_dialog.findViewById(R.id.warning_message);
                             TextView warning_info_text = warning_dialog.findViewById(R.id.warning_info);
                             warning_message_text.setText(warning_message);
                             warning_info_text.setText(warning_info);
                             warning_dialog.show();
                             activation = false;
                            Toast.makeText(context, warning_message, Toast.LENGTH_SHORT).show();
                        }
                        today_date = jsonObject.getString("today_date");
                        // Both values go into the UserInfo preferences, the same file that holds
                        // the saved userid.
                        saveDataToSharedPreferences("today_date", context, today_date);

                        remain_time = jsonObject.getString("remain_time");
                         saveDataToSharedPreferences("remain_time", context, remain_time);

                        TextView today_date_text = findViewById(R.id.today_date);
                        today_date_text.setText(today_date);
                        TextView remain_time_text = findViewById(R.id.market_time);
                        LinearLayout overlay = findViewById(R.id.overlay);

                        // "-1" marks the market as closed. The tiles are blocked and the overlay
                        // is shown, and nothing in this class reopens them.
                        if (remain_time.equals("-1")){
                            remain_time_text.setText("میدان تره بار شیراز تعطیل است");
                            market_open = false;
                            overlay.setVisibility(View.VISIBLE);
                        }else {
                            remain_time_text.setText(remain_time);

                        }
                        progressBar.setVisibility(View.GONE);
                        //check new version of the program
                        String latest_version = jsonObject.getString("apkversion");
                        // Integer.parseInt requires a plain integer string. NumberFormatException
                        // is not a JSONException, so the catch below does not cover it.
                        int latestVersionInt = Integer.parseInt(latest_version);
                        String apkurl = jsonObject.getString("apkurl");
                        String apkname = jsonObject.getString("apkname");
                        Log.d("update version : ",apkurl);
                        // For example, apkversion "22" passes 22 > 21. The name must also resolve
                        // inside the Downloads directory. apkName is assigned first because
                        // checkIfUpdateIsDownloaded and onUpdateButtonClick both read the field.
                        // If the file is already there the installer starts, otherwise the
                        // download is enqueued.
                        if (latestVersionInt>current_version && apkurl!=null && apkname!=null && isInDownloadsDir(apkname)){
                            apkName = apkname;
                            update_dialog.show();
                            under_update = true;
                            if (!checkIfUpdateIsDownloaded(apkName)){
                                onUpdateButtonClick(apkurl);}
                        }
                    }

                    // Check for any error message
                    if (jsonObject.has("error")) {
                        String error = jsonObject.getString("error");
                        if (error.equals("No records found"))
                            Toast.makeText(context, "کاربری با این مشخصات وجود ندارد", Toast.LENGTH_SHORT).show();
                        if (error.equals("No new change on products"))
                            Toast.makeText(context, "محصول جدیدی برای بروزرسانی وجود ندارد", Toast.LENGTH_SHORT).show();
                    }
                }
                if (productIsNew) {
                    Toast.makeText(context, "محصولات با موفقیت بارگذاری شد", Toast.LENGTH_SHORT).show();
                }
                if (IsUpdateProduct) {
                    Toast.makeText(context, "محصولات جدید بروز رسانی شد", Toast.LENGTH_SHORT).show();
                }
                if (requested_serverUrl=="https://service.example"){
                    SharedPreferences sharedPreferences = context.getSharedPreferences("UrlInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("root", "https://service.example");
                    editor.apply();
                }
                if (requested_serverUrl=="https://market.service.example"){
                    SharedPreferences sharedPreferences = context.getSharedPreferences("UrlInfo", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("root", "https://market.service.example");
                    editor.apply();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "وضعیت اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) are valid even when no
     * product matches.
     */
    private boolean isProductExists(int productId) {
        boolean productExists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM product_new WHERE productid = ?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{String.valueOf(productId)});

            cursor.moveToFirst();
            int count = cursor.getInt(0);
            productExists = count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return productExists;
    }

    /**
     * Uses the same single-row COUNT pattern, with the phone as the bound argument.
     */
    private boolean isBusinessCustomerExists(String phone) {
        boolean businessCustomerExists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT COUNT(*) FROM businessCustomers WHERE phone = ?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, new String[]{phone});

            cursor.moveToFirst();
            int count = cursor.getInt(0);
            businessCustomerExists = count > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return businessCustomerExists;
    }


    /**
     * The customer's number is stored in the idcode column.
     */
    private void insertBussinessCustomer(String name, String phone,String idcode,String debt ,String updated_at,String created_at) {
        // Insert the business customer into the database
        ContentValues values = new ContentValues();

        values.put("name", name);
        values.put("phone", phone);
        values.put("idcode", idcode);
        values.put("debt", debt);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);
        myDataManager.insertData("businessCustomers", values);

    }

    /**
     * Each price string must parse as a double. A NumberFormatException here is not caught by
     * onPostExecute's JSONException handler.
     */
    private void insertProduct(int productid, String title, String category,int favourit_status, String iconurl, String minprice, String maxprice,String liveprice,String storage, String myprice, String updated_at,String created_at) {
        // Insert the product into the database
        ContentValues values = new ContentValues();

        values.put("productid", productid);
        values.put("title", title);
        values.put("category", category);
        values.put("favourit_status", favourit_status);
        values.put("iconurl", iconurl);
        values.put("minprice", Double.parseDouble(minprice));
        values.put("maxprice", Double.parseDouble(maxprice));
        values.put("myprice", Double.parseDouble(myprice));
        values.put("liveprice", Double.parseDouble(liveprice));
        values.put("storage", storage);
        values.put("updated_at", updated_at);
        values.put("created_at", created_at);
        myDataManager.insertData("product_new", values);

    }

    private void updateProduct(int productId, String title, String category, String iconUrl, String minPrice, String maxPrice, String livePrice, String storage, String updatedAt, String createdAt) {
        // Define a list of data labels
        String[] dataLabels = {"title", "category", "iconurl", "minprice", "maxprice", "liveprice", "storage", "updated_at", "created_at"};
        // Prices pass through a double and back, so "50000" is stored as "50000.0". myprice and
        // favourit_status are not in the label list and keep their stored values.
        String[] newDataValues = {title, category, iconUrl, String.valueOf(Double.parseDouble(minPrice)), String.valueOf(Double.parseDouble(maxPrice)), String.valueOf(Double.parseDouble(livePrice)), storage, updatedAt, createdAt};
        String whereClause = "productid=?";
        String[] whereArgs = {String.valueOf(productId)};

        // Update the product data using the myDataManager.updateArrayData method
        myDataManager.updateArrayData("product_new", dataLabels, newDataValues, whereClause, whereArgs);
    }

    /**
     * Writes only favourit_status for the matching productid, and changes no row when the product
     * is absent.
     */
    private void DeactiveProduct(int productId, int favourit_status) {
        // Define a list of data labels
        String[] dataLabels = {"favourit_status"};
        String[] newDataValues = {String.valueOf(favourit_status)};
        String whereClause = "productid=?";
        String[] whereArgs = {String.valueOf(productId)};

        // Update the product data using the myDataManager.updateArrayData method
        myDataManager.updateArrayData("product_new", dataLabels, newDataValues, whereClause, whereArgs);
    }

    /**
     * Same as updateProduct plus myprice. onPostExecute passes the new max price as myPrice.
     */
    private void updateFullProduct(int productId, String title, String category, String iconUrl, String myPrice, String minPrice, String maxPrice, String livePrice, String storage, String updatedAt, String createdAt) {
        String[] dataLabels = {"title", "category", "iconurl", "myprice", "minprice", "maxprice", "liveprice", "storage", "updated_at", "created_at"};
        String[] newDataValues = {title, category, iconUrl, String.valueOf(Double.parseDouble(myPrice)), String.valueOf(Double.parseDouble(minPrice)), String.valueOf(Double.parseDouble(maxPrice)), String.valueOf(Double.parseDouble(livePrice)), storage, updatedAt, createdAt};
        String whereClause = "productid=?";
        String[] whereArgs = {String.valueOf(productId)};
        myDataManager.updateArrayData("product_new", dataLabels, newDataValues, whereClause, whereArgs);
    }

    private void updateBussinessCustomer(String name, String phone, String idcode, String debt, String updated_at, String created_at) {
        // Define the data labels and values for the update operation
        String[] dataLabels = {"name", "phone", "idcode", "debt", "updated_at", "created_at"};
        String[] newDataValues = {name, phone, idcode, debt, updated_at, created_at};
        // The phone is both set and used as the key, so its value stays the same.
        String whereClause = "phone=?";
        String[] whereArgs = {phone};

        // Update the business customer data using the myDataManager.updateArrayData method
        myDataManager.updateArrayData("businessCustomers", dataLabels, newDataValues, whereClause, whereArgs);
    }

    /**
     * The body is empty and super is not called, so the back key leaves this activity in place.
     * The exit dialog is the way out.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Close the database connection
        myDataManager.close();
    }

    /**
     * Writes into the UserInfo file alongside userid. apply commits in the background without
     * blocking the main thread.
     */
    private void saveDataToSharedPreferences(String name,Context mContext,String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Save a string value
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name,value);
        editor.apply();
    }

    private void checkPermissions() {
            if (ContextCompat.checkSelfPermission(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            }
    }

    public void onUpdateButtonClick(String apkUrl) {
        // Log the APK link
        Log.d("UpdateButton", "APK URL: " + apkUrl);

        // Get the DownloadManager service
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Check if the DownloadManager is not null
        if (downloadManager != null) {
            // Create a Uri for the APK link
            Uri uri = Uri.parse(apkUrl);

            // Create a download request
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // Set notification visibility
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file name comes from the apkName field, not from apkUrl. This app-specific
            // directory is the same one checkIfUpdateIsDownloaded and isInDownloadsDir look in.
            request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, apkName);
            // Log that you are setting request properties
            Log.d("UpdateButton", "Request properties set: Notification visibility and destination");

            // Enqueue the request and get the download ID
            long downloadId = downloadManager.enqueue(request);

            // Log the download ID
            Log.d("UpdateButton", "Download enqueued with ID: " + downloadId);

            // Show a toast message
            Toast.makeText(this, "دانلود جدیدترین نسخه سمین در حال انجام است", Toast.LENGTH_SHORT).show();
        } else {
            // Log an error message if DownloadManager is null
            Log.e("UpdateButton", "DownloadManager is null");

            // Show a toast indicating DownloadManager is not available
            Toast.makeText(this, "DownloadManager not available", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the request code used for the storage permission prompt, and shows a toast only
        // when the first result is not granted.
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Permission denied, handle accordingly
                Toast.makeText(this, "Permission denied. App cannot update.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, when apkName is still null and the check returns false.
        // Later it picks up a download that finished while the user was away.
        super.onResume();

        // Check if the update is already downloaded
        checkIfUpdateIsDownloaded(apkName);
    }

    /**
     * Returns true only when the file is present and the installer intent has been started.
     */
    private boolean checkIfUpdateIsDownloaded(String apkFileName) {
        // Check if the apkFileName is not null before using it
        if (apkFileName == null || !isInDownloadsDir(apkFileName)) {
            // The isInDownloadsDir check also guarantees that the Downloads directory is non-null
            // before its path is put into a string below.
            return false;
        }

        // Define the file path where the update is expected to be downloaded
        String apkPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + apkFileName;

        // Check if the APK file exists at the specified path
        if (apkFileExists(apkPath)) {
            // The APK is already downloaded, install it
            installApk(apkPath);
            return true;
        } else {
            // The APK is not downloaded yet
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. For example, "app.apk" becomes
     * base/app.apk, which starts with base + "/" and returns true, while "../app.apk" resolves
     * outside the base and returns false.
     */
    private boolean isInDownloadsDir(String fileName) {
        File base = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null || fileName == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, fileName).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean apkFileExists(String filePath) {
        // Use File to check if the file exists
        return new File(filePath).exists();
    }

    private void installApk(String apkPath) {
        // Use an Intent to install the APK
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared with package name + ".fileprovider",
        // and getUriForFile throws IllegalArgumentException for a file outside that provider's
        // configured paths. FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content
        // URI.
        Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(apkPath));
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    //-----------------------------------Printer Device---------------------------------------------------
    private Bitmap createTestBitmap(int width, int height, String text) {
        // Create a Bitmap with a background color
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws on a white ARGB canvas with black 24 px anti-aliased text. For the log button's
        // three lines, the baselines fall at 50, 90 and 130 inside the 420 px height.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // Adjust Paint settings for text with a fixed size
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24); // Adjust the text size as needed
        paint.setAntiAlias(true);

        // Split text into lines and draw each line on the canvas
        String[] lines = text.split("\n");
        // Text starts at x = 10, and each line moves the baseline down by 40. Lines past the
        // bitmap's height would be clipped.
        int y = 50;
        for (String line : lines) {
            // The "nline" marker is replaced by a row of dashes. Every other line, including empty
            // ones, is padded with spaces.
            if (line.equals("nline")) {
                line = createFullWidthLine(width);
            } else {
                // Pad the line to the full width of the bitmap
                line = adjustTextToRight(line, paint, width);
            }

            canvas.drawText(line, 10, y, paint);
            y += 40; // Adjust the vertical spacing between lines as needed
        }

        return bitmap;
    }

    private String createFullWidthLine(int width) {
        StringBuilder fullWidthLine = new StringBuilder();
        // Appends width / 5 dashes, so a width of 400 gives 80 dashes.
        for (int i = 0; i < width / 5; i++) {
            fullWidthLine.append("-");
        }
        return fullWidthLine.toString();
    }
    private String adjustTextToRight(String line, Paint paint, int width) {
        // Calculate the width of the text
        float textWidth = paint.measureText(line)+12;

        // Calculate the number of spaces needed to fill the remaining width
        int spaces = (int) ((width - textWidth) / paint.measureText(" "));

        // Add spaces to the end of the line
        StringBuilder adjustedLine = new StringBuilder(line);
        for (int i = 0; i < spaces; i++) {
            adjustedLine.append(" ");
        }

        return adjustedLine.toString();
    }

    @Override
    public void onPrintStarted() {

    }

    @Override
    public void onPrinterError(int error) {

    }

    @Override
    public void onPrintEnd() {
        // The first print end after the logo sends textBitmap and sets the flag. When the text
        // print then ends, the flag is already set, so no third print is started.
        if (!isLogoPrinted) {
            isLogoPrinted = true;
               device.directPrint(textBitmap, home.this);
         }
    }
    //-----------------------------------Banner-----------------------------

    public class ImagePagerAdapter extends PagerAdapter {
        /**
         * Each page is a new ImageView that shows one drawable id from the list.
         */
        private Context mContext;
        private List<Integer> mImages;

        public ImagePagerAdapter(Context context, List<Integer> images) {
            mContext = context;
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so a plain equality check
            // links a page to its view.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(mImages.get(position));
             // The view is added to the container before it is returned, as the pager expects from
             // instantiateItem.
             container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem created for this position.
            container.removeView((ImageView) object);
        }
    }


    /**
     * Only its static methods are used here. Each builds an explicit intent to a fixed activity in
     * another package, gives it a fresh random UUID as ResNum, and passes its TransType value as
     * the request code.
     */
    public static class PaymentManager extends AppCompatActivity {

        // Method to initiate payment
        public static void initiatePayment(Context context,String amount,String acceptor_id) {
            // Generate a random UUID for the reservation number
             UUID uuid = UUID.randomUUID();
             String randomUUIDString = uuid.toString();
            // Create an Intent with the necessary parameters for payment
             Intent intent = new Intent();
            // Amount is passed through as the caller's string without any parsing.
            intent.putExtra("Amount", amount); // Amount
            intent.putExtra("ResNum", randomUUIDString); // Reservation Number
            intent.putExtra("AppId", "1"); // AppId
            intent.putExtra("TransType", 1); // TransType
            intent.putExtra("Timer", 60000); // Timer
            ComponentName cn = new ComponentName("ir.dorrora.android.smartpos","ir.dorrora.android.smartpos.ThirdPartyActivity");
            intent.setComponent(cn);

            // Check if the context is an instance of Activity
            if (context instanceof Activity) {

                // Only an Activity can start the request. For any other context the method returns
                // without doing anything. The result returns to the caller's onActivityResult with
                // request code 1.
                Toast.makeText(context,"بررسی نتیجه تراکنش", Toast.LENGTH_SHORT).show();

                ((Activity) context).startActivityForResult(intent, 1);

            }
        }
        public static void GetBalance(Context context){
            // Generate a random UUID for the reservation number
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            // Create an Intent with the necessary parameters for payment
            Intent intent = new Intent();
            // Sends no amount. The request code 7 equals the TransType value.
            intent.putExtra("ResNum", randomUUIDString); // Reservation Number
            intent.putExtra("AppId", "1"); // AppId
            intent.putExtra("TransType", 7); // TransType
            intent.putExtra("Timer", 60000); // Timer
            ComponentName cn = new ComponentName("ir.dorrora.android.smartpos","ir.dorrora.android.smartpos.ThirdPartyActivity");
            intent.setComponent(cn);

            // Check if the context is an instance of Activity
            if (context instanceof Activity) {

               ((Activity) context).startActivityForResult(intent, 7);

            }
        }

        public static void DirectCharge(Context context){
            // Generate a random UUID for the reservation number
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            // Create an Intent with the necessary parameters for payment
            Intent intent = new Intent();
            // Sends no amount. The request code 6 equals the TransType value.
            intent.putExtra("ResNum", randomUUIDString); // Reservation Number
            intent.putExtra("AppId", "1"); // AppId
            intent.putExtra("TransType", 6); // TransType
            intent.putExtra("Timer", 60000); // Timer
            ComponentName cn = new ComponentName("ir.dorrora.android.smartpos","ir.dorrora.android.smartpos.ThirdPartyActivity");
            intent.setComponent(cn);

            // Check if the context is an instance of Activity
            if (context instanceof Activity) {

                 ((Activity) context).startActivityForResult(intent, 6);

            }
        }

        public static void Billing(Context context,String BillId,String PayId) {
            // Generate a random UUID for the reservation number
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();

            // Create an Intent with the necessary parameters for payment
            Intent intent = new Intent();
            intent.putExtra("ResNum", randomUUIDString); // Reservation Number
            intent.putExtra("AppId", "1"); // AppId
            // Passes the caller's BillId and PayId through unchanged. The request code 2 equals
            // the TransType value.
            intent.putExtra("BillId",BillId);
            intent.putExtra("PayId", PayId);
            intent.putExtra("TransType", 2); // TransType
            intent.putExtra("Timer", 60000); // Timer
            ComponentName cn = new ComponentName("ir.dorrora.android.smartpos","ir.dorrora.android.smartpos.ThirdPartyActivity");
            intent.setComponent(cn);

            // Check if the context is an instance of Activity
            if (context instanceof Activity) {


                ((Activity) context).startActivityForResult(intent, 2);

            }
        }

    }
}
