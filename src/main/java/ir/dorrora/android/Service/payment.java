/*
 * Runs a sales checkout screen. onCreate reads the sale basket from the local database once, sums
 * it into total_invoice, and builds the printed item lines (PrintItemInfo) and a JSON item list
 * (invoiceItemsArray) that the payment buttons reuse. Cash and SMS-confirmed deferred payments are
 * finished on the spot, while card and multi-card payments go through PaymentHandler and come back
 * in onActivityResult. Before going on, each payment button's path writes the invoice fields to
 * the "MyPrefs" preferences, and WebRequestTask reads them back when it registers a transaction.
 * Receipts print as two bitmaps, the logo and then the text, chained through the printer callback
 * onPrintEnd, and deleting a basket row or adding a customer restarts the activity so every total
 * is rebuilt.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IPosPrinterEvent so that Device, which is handed this activity in directPrint, can
 * report print progress back; onPrintEnd uses that report to start the second bitmap once the logo
 * is done.
 */
public class payment extends AppCompatActivity implements IPosPrinterEvent {

    /**
     * The activity itself, kept as a Context so inner listeners and WebRequestTask can reach its
     * preferences and cast it back to Activity for PaymentHandler.
     */
    private final Context mContext = this;
    /**
     * Adapter currently bound to customerListView. A customer tab click replaces it, and the
     * search box re-reads it from the list view, so filtering works on whatever list is on screen.
     */
    private CustomerAdapter customer_adapter;
    private ListView saleBasketListView;
    private ListView customerListView;
    private LinearLayout section1Layout;
    private LinearLayout section2Layout;
    private LinearLayout paymentform;
    private LinearLayout customerListLayout;
    private TextView tabButton1;
    private TextView tabButton2;
    private TextView tabCustomerMode1;
    private TextView tabCustomerMode2;
    private EditText Discount;
    private TextView card_icon;
    private TextView cash_icon;
    private TextView pastpay_icon;
    private TextView multicard_icon;
    /**
     * Holds the chosen customer's phone. The payment handlers read it back and refuse to go on
     * while it holds five characters or fewer.
     */
    private TextView selected_customer;
    private TextView selected_customer_name;
    private TextView thiscustomerDebtTextView;
    private TextView total_invoice_word;
    private TextView total_invoice_amount;
    private View smsdialogView;
    private DataBase.SaminDB dbHelper;
    private Button hiddenprint;
    private List<Customer> customerList;
    private List<Customer> BussinessCustomerList;
    private SearchView searchView;
    private Cursor myproductcursor;
    /**
     * Receipt body built in onCreate: for each basket row, the title on one line and then the
     * final price, base price and weight columns in Persian digits. printInvoice pastes it in
     * unchanged and addInvoice stores it as invoice_items.
     */
    private String PrintItemInfo = "";
    /**
     * Receipt lines for the paid parts of a multi-card sale, appended in onActivityResult; it
     * stays empty until the first part is paid.
     */
    private String multicard_detail = "";
    private String Saler_Name = "";
    private String Owner_Name = "";
    private String Saler_Code = "";
    /**
     * Amount to pay now: the basket sum scaled by ten, minus ten times the entered discount. It is
     * stored as invoicePrice and printed as the receipt total.
     */
    private long total_invoice = 0;
    /**
     * Basket sum before any discount, captured at the end of onCreate so the discount watcher can
     * recompute the total from it on every edit.
     */
    private long original_total_invoice = 0;
    /**
     * Unpaid remainder of a multi-card sale. It starts at the full total, moves by the same
     * difference as the total when the discount changes, and drops by each paid part.
     */
    private long multicard_invoice = 0;
    private Bitmap logoBitmap;
    private Bitmap textBitmap;
    private Bitmap logoBitmap1;
    /**
     * One JSON object per basket row (product id, weight, gross weight, cleaned total price). Its
     * string form is stored as invoiceitems and sent with the transaction request.
     */
    JSONArray invoiceItemsArray = new JSONArray();
    /**
     * Count of multi-card parts paid so far, used to number each part on the receipt.
     */
    private Integer multicard_counter = 0;
    private Dialog debtResponseDialog;
    private Device device;
    /**
     * Set to false in onCreate when no network is found, after which the payment buttons only show
     * a toast. Nothing sets it back to true while this instance lives.
     */
    private boolean isClickable = true;
    /**
     * False while the logo is printing. onPrintEnd sets it and starts the text print, so the end
     * callback of that second print does nothing.
     */
    private boolean isLogoPrinted = false;

    /**
     * Wires every control and listener first, then opens the database, reads the basket, seller
     * and customers, and finally sets original_total_invoice and multicard_invoice. The listeners
     * can name myDataManager before it is assigned because they only run after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        try {
            // Device is fetched before the layout is set. If getInstance throws, device stays null
            // and a toast is the only report.
            device = Device.getInstance(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error initializing device: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        setContentView(R.layout.activity_payment);


        hiddenprint = findViewById(R.id.hiddenprint);
        cash_icon = findViewById(R.id.cashpayTitle);
        pastpay_icon = findViewById(R.id.pastpayTitle);
        multicard_icon = findViewById(R.id.multicardPayTitle);
        card_icon = findViewById(R.id.cardPayTitle);
        ImageView cardpay = findViewById(R.id.cardPay);
        ImageView multicardpay = findViewById(R.id.multicardPay);
        ImageView pastpaycard = findViewById(R.id.pastpay);
        ImageView cashpay = findViewById(R.id.cashpay);
        tabCustomerMode1 = findViewById(R.id.tabCustomerMode1);
        tabCustomerMode2 = findViewById(R.id.tabCustomerMode2);
        customerListView = findViewById(R.id.customerListView);

        // Reloads personal customers from the database on each click, swaps in a new adapter, and
        // then marks this tab as selected and the other as not.
        tabCustomerMode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Cursor customercursor = myDataManager.getMyCustomers();
                customerList = new ArrayList<>();

                if (customercursor != null && customercursor.moveToFirst()) {
                    do {
                        String name = customercursor.getString(customercursor.getColumnIndexOrThrow("name"));
                        String phone = customercursor.getString(customercursor.getColumnIndexOrThrow("phone"));
                        double debt = customercursor.getDouble(customercursor.getColumnIndexOrThrow("debt"));

                        customerList.add(new Customer(name, phone, debt, phone));

                    } while (customercursor.moveToNext());
                }
                if (customercursor != null) customercursor.close();

                // With no rows the previous adapter is left in place, so the list keeps showing
                // what it showed before the click.
                if (customerList.size() > 0) {
                    customer_adapter = new CustomerAdapter(getApplicationContext(), customerList);
                    customerListView.setAdapter(customer_adapter);
                }

                tabCustomerMode1.setBackgroundResource(R.drawable.info_design);
                tabCustomerMode1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

                tabCustomerMode2.setBackgroundResource(R.drawable.light_design);
                tabCustomerMode2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        });

        // Works like the first tab but for business customers. The fourth Customer field gets a
        // label joined to the idcode, and the row shows it where personal customers show their
        // phone.
        tabCustomerMode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Cursor BussinessCustomerCursor = myDataManager.getMyBusinessCustomers();
                BussinessCustomerList = new ArrayList<>();

                if (BussinessCustomerCursor != null && BussinessCustomerCursor.moveToFirst()) {
                    do {
                        String name = BussinessCustomerCursor.getString(BussinessCustomerCursor.getColumnIndexOrThrow("name"));
                        String phone = BussinessCustomerCursor.getString(BussinessCustomerCursor.getColumnIndexOrThrow("phone"));
                        String idcode = BussinessCustomerCursor.getString(BussinessCustomerCursor.getColumnIndexOrThrow("idcode"));
                        double debt = BussinessCustomerCursor.getDouble(BussinessCustomerCursor.getColumnIndexOrThrow("debt"));

                        BussinessCustomerList.add(new Customer(name, phone, debt, "غرفه : " + idcode));

                    } while (BussinessCustomerCursor.moveToNext());
                }
                if (BussinessCustomerCursor != null) BussinessCustomerCursor.close();

                if (BussinessCustomerList.size() > 0) {
                    customer_adapter = new CustomerAdapter(getApplicationContext(), BussinessCustomerList);
                    customerListView.setAdapter(customer_adapter);
                }

                tabCustomerMode1.setBackgroundResource(R.drawable.light_design);
                tabCustomerMode1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

                tabCustomerMode2.setBackgroundResource(R.drawable.info_design);
                tabCustomerMode2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }
        });

        // Connectivity is checked once at start-up. Without it, all four payment images are greyed
        // out and isClickable blocks their handlers.
        if (!isNetworkAvailable()) {

            isClickable = false;

            Toast.makeText(mContext, "اینترنت دستگاه قطع می باشد و امکان صدور فاکتور وجود ندارد", Toast.LENGTH_LONG).show();
            cardpay.setBackgroundResource(R.drawable.light_button_background);
            multicardpay.setBackgroundResource(R.drawable.light_button_background);
            pastpaycard.setBackgroundResource(R.drawable.light_button_background);
            cashpay.setBackgroundResource(R.drawable.light_button_background);
        }

        tabButton1 = findViewById(R.id.tabButton1);
        tabButton2 = findViewById(R.id.tabButton2);
        section2Layout = findViewById(R.id.section2Layout);
        paymentform = findViewById(R.id.paymentform);
        saleBasketListView = findViewById(R.id.saleBasketListView);
        customerListLayout = findViewById(R.id.customerListLayout);
        selected_customer = findViewById(R.id.selected_customer);
        selected_customer_name = findViewById(R.id.selected_customer_name);
        thiscustomerDebtTextView = findViewById(R.id.thiscustomerDebtTextView);
        ImageView addCustomerButton = findViewById(R.id.add_customer);
        Discount = findViewById(R.id.discountInput);
        total_invoice_amount = findViewById(R.id.total_invoice_amount);
        total_invoice_word = findViewById(R.id.total_invoice_word);

        // PaymentHandler keeps a reference to this hidden button. The click listener set just
        // below records a card invoice with status 1003 and prints a card receipt.
        PaymentHandler.setHiddenPrintView(hiddenprint);

        hiddenprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String customer_name = String.valueOf(selected_customer_name.getText());
                String customer_number = String.valueOf(selected_customer.getText());
                // The basket table is emptied before the invoice is stored and printed; both of
                // those steps still use total_invoice and PrintItemInfo as built in onCreate.
                myDataManager.deleteData("sale_basket_plus", null, null);
                addInvoice(mContext, customer_number, total_invoice, 0, 0, "refNum", "resNum", 1003, PrintItemInfo);

                printInvoice(customer_number, customer_name, "کارتی");

            }
        });

        // One debt dialog is built here and reused: WebRequestTask.onPostExecute sets its colour
        // and text and shows it for each debt reply.
        debtResponseDialog = new Dialog(this);
        debtResponseDialog.setContentView(R.layout.debt_response_dialog);

        TextView okButton = debtResponseDialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debtResponseDialog.dismiss();
            }
        });

        thiscustomerDebtTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the digits of the shown number are sent. The two trailing empty arguments
                // fill positions the Debt_request branch ignores.
                String customer_number = String.valueOf(selected_customer.getText());
                customer_number = customer_number.replaceAll("[^0-9]", "");

                String serverUrl = "https://pos-backend.example/mobile_app/AppAPI.php";
                new payment.WebRequestTask(getApplicationContext()).execute(serverUrl, "Debt_request", customer_number, "", "");
            }
        });

        LayoutInflater inflater = LayoutInflater.from(this);
        // The SMS dialog view is inflated once and reused by showSMSDialog, so the send and check
        // listeners set below stay attached across every opening.
        smsdialogView = inflater.inflate(R.layout.smsdialog, null);

        addCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCustomerDialog dialog = new AddCustomerDialog(v.getContext());
                dialog.show();
            }
        });

        // Card payment: it needs a selected customer and a total above 1000 and below
        // 1,000,000,000, then writes the invoice fields to MyPrefs and starts the card payment
        // with request code 1002. The upper bound keeps the amount within int range for
        // Integer.parseInt, whose maximum is 2,147,483,647.
        cardpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isClickable) {
                    Toast.makeText(mContext, "اینترنت دستگاه قطع می باشد و امکان صدور فاکتور وجود ندارد", Toast.LENGTH_LONG).show();
                    return;
                }

                int printer_result = 0;
                String customer_number = String.valueOf(selected_customer.getText());
                String invoice_amount = String.valueOf(total_invoice);

                if (customer_number.length() > 5) {

                    if (printer_result == 0) {

                        if (total_invoice > 1000L) {

                            if (total_invoice < 1000000000L) {

                                String[] invoice_amount_parts = invoice_amount.split("\\.");
                                invoice_amount = invoice_amount_parts[0];

                                // The user id kept under UserInfo is copied into MyPrefs, where
                                // WebRequestTask looks for it under the key userId.
                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
                                String savedUserId = sharedPreferences.getString("userid", "");

                                saveDataToSharedPreferences("userId", mContext, savedUserId);
                                saveDataToSharedPreferences("invoicePrice", mContext, invoice_amount);
                                saveDataToSharedPreferences("customernumber", mContext, customer_number);
                                saveDataToSharedPreferences("type", mContext, "card");
                                saveDataToSharedPreferences("discount", mContext, "0");
                                saveDataToSharedPreferences("cashpaid", mContext, "0");
                                saveDataToSharedPreferences("extra_info", mContext, "nothing");
                                String invoiceItemsString = invoiceItemsArray.toString();
                                saveDataToSharedPreferences("invoiceitems", mContext, invoiceItemsString);
                                saveDataToSharedPreferences("print_info", mContext, "detail");

                                Toast.makeText(mContext, "در حال انتقال به درگاه بانکی", Toast.LENGTH_LONG).show();

                                    // onActivityResult passes the returning result, with its
                                    // request code 1002, on to
                                    // PaymentHandler.processActivityResult.
                                    PaymentHandler.sendPaymentRequest((Activity) mContext, Integer.parseInt(invoice_amount), 1002);

                            } else {
                                Toast.makeText(mContext, "سبد خرید شما باید کمتر از 100 میلیون تومان باشد", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(mContext, "سبد خرید شما کمتر از 1000 تومان است", Toast.LENGTH_LONG).show();
                        }

                    } else if (printer_result == 1) {
                        Toast.makeText(mContext, "پرینتر مشغول است", Toast.LENGTH_LONG).show();
                    } else if (printer_result == 2) {
                        Toast.makeText(mContext, "پرینتر فاقد کاغذ است", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "پرینتر در دسترس نیست، یا فاقد کاغذ است", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "مشتری را انتخاب یا اضافه کنید", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Multi-card payment opens the part-amount dialog with the current unpaid remainder. No
        // customer or amount checks happen until a part is submitted in that dialog.
        multicardpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isClickable) {
                    Toast.makeText(mContext, "اینترنت دستگاه قطع می باشد و امکان صدور فاکتور وجود ندارد", Toast.LENGTH_LONG).show();
                    return;
                }

                int printer_result = 0;

                if (printer_result == 0) {
                    showMultiCardDialog(multicard_invoice);
                } else if (printer_result == 1) {
                    Toast.makeText(mContext, "پرینتر مشغول است", Toast.LENGTH_LONG).show();
                } else if (printer_result == 2) {
                    Toast.makeText(mContext, "پرینتر فاقد کاغذ است", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "پرینتر در دسترس نیست، یا فاقد کاغذ است", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Deferred payment opens the SMS dialog with only the send button visible; the code field
        // and check button are shown after a code is sent.
        pastpaycard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isClickable) {
                    Toast.makeText(mContext, "اینترنت دستگاه قطع می باشد و امکان صدور فاکتور وجود ندارد", Toast.LENGTH_LONG).show();
                    return;
                }

                int printer_result = 0;
                if (printer_result == 0) {

                    EditText numberInput = smsdialogView.findViewById(R.id.number_input);
                    Button sendcode_button = smsdialogView.findViewById(R.id.sendcode_button);
                    Button checkcode_button = smsdialogView.findViewById(R.id.checkcode_button);
                    numberInput.setVisibility(View.GONE);
                    sendcode_button.setVisibility(View.VISIBLE);
                    checkcode_button.setVisibility(View.GONE);

                    showSMSDialog();

                } else if (printer_result == 1) {
                    Toast.makeText(mContext, "پرینتر مشغول است", Toast.LENGTH_LONG).show();
                } else if (printer_result == 2) {
                    Toast.makeText(mContext, "پرینتر فاقد کاغذ است", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "پرینتر در دسترس نیست، یا فاقد کاغذ است", Toast.LENGTH_LONG).show();
                }
            }
        });

        TextView dialogText = smsdialogView.findViewById(R.id.dialog_text);
        EditText numberInput = smsdialogView.findViewById(R.id.number_input);
        Button sendcode_button = smsdialogView.findViewById(R.id.sendcode_button);
        Button checkcode_button = smsdialogView.findViewById(R.id.checkcode_button);

        // Sends a confirmation code to the customer. WebRequestTask stores the code in MyPrefs as
        // LastSMSCode, and the check button compares the typed code with that stored value.
        sendcode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog text is changed before the checks below, so it changes even when the
                // customer or total check then fails.
                dialogText.setText("کد با موفقیت ارسال شد، کد دریافتی را وارد کنید");

                String customer_number = String.valueOf(selected_customer.getText());
                String invoice_amount = String.valueOf(total_invoice);

                if (customer_number.length() > 5) {
                    if (total_invoice > 1000L) {
                        numberInput.setVisibility(View.VISIBLE);
                        sendcode_button.setVisibility(View.GONE);
                        checkcode_button.setVisibility(View.VISIBLE);

                        String serverUrl = "https://pos-backend.example/mobile_app/send_confirm_sms.php";
                        // generateRandomNumber includes both ends of the range, so the code always
                        // has five digits.
                        int randomNumber = generateRandomNumber(10000, 99999);
                        new payment.WebRequestTask(mContext).execute(serverUrl, "send_sms", String.valueOf(randomNumber), customer_number, invoice_amount);

                        Toast.makeText(mContext, "کد ارسال شد", Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(mContext, "سبد خرید شما کمتر از 1000 تومان است", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(mContext, "مشتری را انتخاب یا اضافه کنید", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Compares the typed code with the last code stored by the send_sms branch. On a match the
        // dialog closes and the sale is finished as an invoice with status 1002 and a
        // deferred-payment receipt.
        checkcode_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredNumber = numberInput.getText().toString();

                SharedPreferences sharedPreferences = v.getContext().getSharedPreferences("MyPrefs", MODE_PRIVATE);
                String correctValue = sharedPreferences.getString("LastSMSCode", "");

                if (enteredNumber.equals(correctValue)) {
                    Toast.makeText(getApplicationContext(), "کد وارد شده صحیح است", Toast.LENGTH_SHORT).show();

                    alertDialog.dismiss();

                    String customer_number = String.valueOf(selected_customer.getText());
                    String invoice_amount = String.valueOf(total_invoice);

                    if (customer_number.length() > 5) {
                        if (total_invoice > 10000L) {

                            String[] invoice_amount_parts = invoice_amount.split("\\.");
                            invoice_amount = invoice_amount_parts[0];

                            SharedPreferences sharedPreferences1 = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
                            String savedUserId = sharedPreferences1.getString("userid", "");

                            saveDataToSharedPreferences("userId", mContext, savedUserId);
                            saveDataToSharedPreferences("invoicePrice", mContext, invoice_amount);
                            saveDataToSharedPreferences("customernumber", mContext, customer_number);
                            saveDataToSharedPreferences("type", mContext, "pastpay");
                            saveDataToSharedPreferences("discount", mContext, "0");
                            saveDataToSharedPreferences("cashpaid", mContext, "0");
                            saveDataToSharedPreferences("extra_info", mContext, "nothing");
                            String invoiceItemsString = invoiceItemsArray.toString();
                            saveDataToSharedPreferences("invoiceitems", mContext, invoiceItemsString);
                            saveDataToSharedPreferences("print_info", mContext, "detail");

                            Toast.makeText(mContext, "فاکتور شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();

                            addInvoice(mContext,customer_number, total_invoice, 0, 0, "refNum", "resNum", 1002, PrintItemInfo);

                            // The MyPrefs writes above must come before this task, which reads
                            // them back in the background. SharedPreferences.apply updates the
                            // in-memory values at once, so that read sees them.
                            String serverUrl = "https://pos-backend.example/mobile_app/register_invoice.php";
                            new payment.WebRequestTask(mContext).execute(serverUrl, "Transaction", "refNum", "resNum", "success");

                            String customer_name = String.valueOf(selected_customer_name.getText());
                            printInvoice(customer_number, customer_name, "آماری");

                            // After the sale the user goes to MyProduct when the seller has local
                            // products, otherwise to Product. This activity is not finished here.
                            if (myproductcursor != null && myproductcursor.getCount() > 0) {
                                Intent intent = new Intent(payment.this, MyProduct.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(payment.this, Product.class);
                                startActivity(intent);
                            }

                        } else {
                            Toast.makeText(mContext, "سبد خرید شما کمتر از 1000 تومان است", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "مشتری را انتخاب یا اضافه کنید", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "کد وارد شده صحیح نیست", Toast.LENGTH_SHORT).show();

                }
            }
        });

        // Cash sale: the same customer and amount checks as a card sale, but it is finished
        // locally with status 1001, registered on the server, printed, and followed by the product
        // screen.
        cashpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isClickable) {
                    Toast.makeText(mContext, "اینترنت دستگاه قطع می باشد و امکان صدور فاکتور وجود ندارد", Toast.LENGTH_LONG).show();
                    return;
                }

                int printer_result = 0;

                if (printer_result == 0) {

                    String customer_number = String.valueOf(selected_customer.getText());
                    String customer_name = String.valueOf(selected_customer_name.getText());
                    String invoice_amount = String.valueOf(total_invoice);

                    if (customer_number.length() > 5) {
                        if (total_invoice > 1000L) {

                            String[] invoice_amount_parts = invoice_amount.split("\\.");
                            invoice_amount = invoice_amount_parts[0];

                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
                            String savedUserId = sharedPreferences.getString("userid", "");

                            saveDataToSharedPreferences("userId", mContext, savedUserId);
                            saveDataToSharedPreferences("invoicePrice", mContext, invoice_amount);
                            saveDataToSharedPreferences("customernumber", mContext, customer_number);
                            saveDataToSharedPreferences("type", mContext, "cash");
                            saveDataToSharedPreferences("discount", mContext, "0");
                            saveDataToSharedPreferences("cashpaid", mContext, "0");
                            saveDataToSharedPreferences("extra_info", mContext, "nothing");
                            String invoiceItemsString = invoiceItemsArray.toString();
                            saveDataToSharedPreferences("invoiceitems", mContext, invoiceItemsString);
                            saveDataToSharedPreferences("print_info", mContext, "detail");

                            Toast.makeText(mContext, "فاکتور شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();

                            addInvoice(mContext,customer_number, total_invoice, 0, 0, "refNum", "resNum", 1001, PrintItemInfo);

                            String serverUrl = "https://pos-backend.example/mobile_app/register_invoice.php";
                            new payment.WebRequestTask(mContext).execute(serverUrl, "Transaction", "refNum", "resNum", "success");

                            printInvoice(customer_number, customer_name, "نقدی");

                            if (myproductcursor != null && myproductcursor.getCount() > 0) {
                                Intent intent = new Intent(payment.this, MyProduct.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(payment.this, Product.class);
                                startActivity(intent);
                            }

                        } else {
                            Toast.makeText(mContext, "سبد خرید شما کمتر از 1000 تومان است", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, "مشتری را انتخاب یا اضافه کنید", Toast.LENGTH_LONG).show();
                    }
                } else if (printer_result == 1) {
                    Toast.makeText(mContext, "پرینتر مشغول است", Toast.LENGTH_LONG).show();
                } else if (printer_result == 2) {
                    Toast.makeText(mContext, "پرینتر فاقد کاغذ است", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "پرینتر در دسترس نیست، یا فاقد کاغذ است", Toast.LENGTH_LONG).show();
                }
            }
        });


        // refreshActivity sets tabmode on the intents it starts. "sale" shows the payment side,
        // and any other value shows the basket list. A missing extra makes equals throw, so every
        // launch must supply it.
        String tabmode = getIntent().getStringExtra("tabmode");

        if (tabmode.equals("sale")) {
            saleBasketListView.setVisibility(View.INVISIBLE);
            section2Layout.setVisibility(View.VISIBLE);
            paymentform.setVisibility(View.VISIBLE);
            customerListLayout.setVisibility(View.VISIBLE);
        } else {
            saleBasketListView.setVisibility(View.VISIBLE);
            section2Layout.setVisibility(View.INVISIBLE);
            paymentform.setVisibility(View.INVISIBLE);
            customerListLayout.setVisibility(View.INVISIBLE);
        }

        // The two tab buttons toggle the same four views as the tabmode check above, without
        // reloading any data.
        tabButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saleBasketListView.setVisibility(View.VISIBLE);
                section2Layout.setVisibility(View.INVISIBLE);
                paymentform.setVisibility(View.INVISIBLE);
                customerListLayout.setVisibility(View.INVISIBLE);
            }
        });

        tabButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saleBasketListView.setVisibility(View.INVISIBLE);
                section2Layout.setVisibility(View.VISIBLE);
                paymentform.setVisibility(View.VISIBLE);
                customerListLayout.setVisibility(View.VISIBLE);
            }
        });

        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db = dbHelper.getWritableDatabase();

        // myDataManager stays open for the activity's lifetime and is closed in onDestroy.
        // addInvoice and addCustomer open their own short-lived managers instead.
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();

        // Kept so that, after a sale, the code can decide between MyProduct and Product.
        myproductcursor = myDataManager.getMyProducts();

        // Each basket row adds its scaled price to total_invoice and appends one entry each to
        // invoiceItemsArray and PrintItemInfo.
        Cursor cursor = myDataManager.getSaleBasket();

        total_invoice = 0L;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                String this_product_id = cursor.getString(cursor.getColumnIndexOrThrow("productid"));
                String this_invoice_price = cursor.getString(cursor.getColumnIndexOrThrow("total_price"));
                String this_weight = cursor.getString(cursor.getColumnIndexOrThrow("weight"));
                String this_gross_weight = cursor.getString(cursor.getColumnIndexOrThrow("gross_weight"));
                String basePrice_text = cursor.getString(cursor.getColumnIndexOrThrow("base_price"));
                String this_title = cursor.getString(cursor.getColumnIndexOrThrow("title"));

                // Keeps only ASCII digits, so separators and any decimal point are dropped:
                // "12,500" becomes "12500" and "12.5" becomes "125".
                String cleanedPrice = basePrice_text.replaceAll("[^\\d]", "");


                // Keeps digits and the dot: "12,500.5" becomes "12500.5".
                this_invoice_price = convertPersianNumbersToEnglish(this_invoice_price.replaceAll("[^\\d.]", ""));


                String weight;
                double grossWeightValue = Double.parseDouble("0" + this_gross_weight.replaceAll("[^\\d.]", "")); // an empty box weight is 0
                // Net weight is weight minus gross weight, for example 10.25 − 0.5 = 9.75. The
                // "#.###" pattern prints at most three decimals.
                double weightValue = Double.parseDouble(this_weight.replaceAll("[^\\d.]", ""));
                double pure_width = weightValue - grossWeightValue;

                weight = "     " + convertToPersian(new DecimalFormat("#.###").format(pure_width)) + "     " + convertToPersian(this_gross_weight) + "     " + convertToPersian(this_weight);

                String cleanedPrice1 = convertPersianNumbersToEnglish(cleanedPrice);

                double basePrice = Double.parseDouble(cleanedPrice1);

                // Example: a total_price of 12500.5 adds Math.round(125005.0) = 125005 to the sum.
                total_invoice += Math.round(Double.parseDouble(this_invoice_price) * 10);

                JSONObject invoiceItem = new JSONObject();
                try {
                    invoiceItem.put("productid", this_product_id);
                    invoiceItem.put("weight", this_weight);
                    invoiceItem.put("gross_weight", this_gross_weight);
                    // The item JSON gets the cleaned price, not the scaled one.
                    invoiceItem.put("total_price", this_invoice_price);
                    invoiceItemsArray.put(invoiceItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DecimalFormat df = new DecimalFormat("#,###");


                // Each item takes two receipt lines: the title, then a four-space indent with the
                // final price left-aligned in 10 columns, three blank columns, the base price in
                // 10 columns, and the weight string.
                PrintItemInfo += this_title + "\n" + "    ";
                double this_invoice_final = Double.parseDouble(this_invoice_price) * 10;
                double this_base_price = basePrice * 10;
                PrintItemInfo += String.format("%-10s%-3s%-10s%s\n", convertToPersian(df.format(this_invoice_final)), "", convertToPersian(df.format(this_base_price)), weight);

            } while (cursor.moveToNext());

            // The loop leaves the cursor past the last row, so it is rewound before going to the
            // adapter. The adapter keeps using it, so the cursor is not closed here.
            cursor.moveToFirst();

            SaleBasketAdapter adapter = new SaleBasketAdapter(getApplicationContext(), cursor);
            saleBasketListView.setAdapter(adapter);
        }

        // The seller and owner names and the seller number from the first user row feed the
        // receipt header. With no row they stay empty.
        Cursor saler_cursor = myDataManager.getuser();
        if (saler_cursor != null && saler_cursor.moveToFirst()) {
            String first_name = saler_cursor.getString(saler_cursor.getColumnIndexOrThrow("firstname"));
            String last_name = saler_cursor.getString(saler_cursor.getColumnIndexOrThrow("lastname"));
            String ownername = saler_cursor.getString(saler_cursor.getColumnIndexOrThrow("ownername"));
            String ownerlastname = saler_cursor.getString(saler_cursor.getColumnIndexOrThrow("ownerlastname"));
            Owner_Name = ownername + " " + ownerlastname;
            Saler_Name = first_name + " " + last_name;
            Saler_Code = saler_cursor.getString(saler_cursor.getColumnIndexOrThrow("number"));
        }
        if (saler_cursor != null) saler_cursor.close();

        // The first load uses personal customers, the same query as the first customer tab.
        Cursor customercursor = myDataManager.getMyCustomers();
        customerList = new ArrayList<>();

        if (customercursor != null && customercursor.moveToFirst()) {
            do {
                String name = customercursor.getString(customercursor.getColumnIndexOrThrow("name"));
                String phone = customercursor.getString(customercursor.getColumnIndexOrThrow("phone"));
                String idcode = customercursor.getString(customercursor.getColumnIndexOrThrow("idcode"));
                double debt = customercursor.getDouble(customercursor.getColumnIndexOrThrow("debt"));

                customerList.add(new Customer(name, phone, debt, phone));

            } while (customercursor.moveToNext());
        }
        if (customercursor != null) customercursor.close();

        if (customerList.size() > 0) {
            customer_adapter = new CustomerAdapter(getApplicationContext(), customerList);
            customerListView.setAdapter(customer_adapter);
        }

        searchView = findViewById(R.id.searchView);

        // Submitting does nothing special. Each keystroke filters whichever customer adapter the
        // list currently shows, so search works on both tabs.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                customer_adapter = (CustomerAdapter) customerListView.getAdapter();
                if (customer_adapter != null) {
                    customer_adapter.getFilter().filter(newText);
                }
                return true;
            }
        });


        // The total is shown with locale grouping and also in Persian words through
        // NumberToWordsConverter.
        String formattedTotalInvoice = NumberFormat.getNumberInstance(Locale.getDefault()).format(total_invoice);
        total_invoice_amount.setText("مجموع سبد خرید (ریال) : " + formattedTotalInvoice);
        total_invoice_word.setText(NumberToWordsConverter.convertNumberToPersianWords(total_invoice) + " ریال");

        Discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Recomputes from original_total_invoice on each change, so discounts do not stack.
            // With an original of 50000, typing "1" gives a discount of 10 and a total of 49990;
            // then "12" gives 120 and 49880. multicard_invoice moves by the same differences, −10
            // and then −110.
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field counts as zero discount. Any text that is not digits makes
                // Long.parseLong throw.
                String discountValue = s.length() == 0 ? "0" : s.toString();
                if (!discountValue.isEmpty()) {
                    long discount = Long.parseLong(discountValue) * 10L;
                    multicard_invoice += original_total_invoice - discount - total_invoice;
                    total_invoice = original_total_invoice - discount;
                    String formattedTotalInvoice = NumberFormat.getNumberInstance(Locale.getDefault()).format(total_invoice);
                    total_invoice_amount.setText("مجموع سبد خرید (ریال) : " + formattedTotalInvoice);
                    total_invoice_word.setText(NumberToWordsConverter.convertNumberToPersianWords(total_invoice) + " ریال");
                }
            }
        });

        // Set only after the basket loop has filled total_invoice with the sum. The discount
        // watcher and the multi-card dialog read these values later.
        original_total_invoice = total_invoice;
        multicard_invoice = total_invoice;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a paid part of a multi-card sale lowers the remainder; the part that pays the rest ends the sale as a card sale (1002) does
        if (requestCode == 1004 && resultCode == RESULT_OK) {
            // The payment result arrives as JSON under the PaymentResult extra. A result code of 0
            // counts as paid; anything else leaves the remainder and the receipt lines unchanged.
            PaymentHandler.PaymentResult part = new Gson().fromJson(data.getStringExtra("PaymentResult"), PaymentHandler.PaymentResult.class);
            if (part != null && part.getResultCode() == 0) {
                // Example: a remainder of 300000 and a paid part of 120000 leave 180000, and the
                // receipt gains a line for part 1 showing 120,000.
                long paid = Long.parseLong(part.getTransactionAmount());
                multicard_invoice -= paid;
                multicard_counter++;
                multicard_detail += (multicard_counter > 1 ? "\n" : "") + "  کارت " + multicard_counter + " : " + new DecimalFormat("#,###").format(paid) + " ریال";
                if (multicard_invoice <= 0) {
                    PaymentHandler.setRequestCode(1002);
                }
            }
        }
        // Each result goes on to PaymentHandler, including a multi-card part whose request code
        // was just switched to 1002.
        PaymentHandler.processActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Writable database handle opened in onCreate.
     */
    private SQLiteDatabase db;
    /**
     * Shared data manager opened in onCreate and closed in onDestroy. WebRequestTask and
     * SaleBasketAdapter also use it through the outer instance.
     */
    private DataBase.MyDataManager myDataManager;

    /**
     * Writes one row to invoice_new through a fresh helper and manager that are closed straight
     * after, apart from the activity's own open manager. invoice_total is the scaled total as
     * passed. The callers here pass status 1001 for cash, 1002 after the SMS check, and 1003 from
     * the hidden button.
     */
    private void addInvoice(Context context, String customer_phone, double invoice_total, double cashpaid, double discount, String ref_num, String res_num, Integer status, String invoice_items) {

        DataBase.SaminDB newdbHelper = new DataBase.SaminDB(context);
        SQLiteDatabase db = newdbHelper.getWritableDatabase();
        DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(context);
        newmyDataManager.open();

        String customer_debt_this_text = String.valueOf(invoice_total);

        ContentValues values = new ContentValues();
        values.put("customer_phone", customer_phone);
        values.put("invoice_total", invoice_total);
        values.put("discount", discount);
        values.put("ref_num", ref_num);
        values.put("res_num", res_num);
        values.put("status", status);
        values.put("invoice_items", invoice_items);
        newmyDataManager.insertData("invoice_new", values);
        newmyDataManager.close();
        newdbHelper.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myDataManager != null) {
            myDataManager.close();
        }
    }


    /**
     * Restarts the given activity with a new tabmode: it finishes the activity, starts a fresh
     * instance of the same class, and turns off the transition so it looks like an in-place
     * reload. A context that is not an Activity does nothing.
     */
    public static void refreshActivity(Context context, String tabmode) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            activity.finish();

            Intent intent = new Intent(context, activity.getClass());

            intent.putExtra("tabmode", tabmode);

            context.startActivity(intent);

            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Stores one string in MyPrefs. apply changes the in-memory copy at once and writes to disk
     * later, so readers in the same process see the value right away. The mContext parameter hides
     * the field of the same name.
     */
    private void saveDataToSharedPreferences(String name, Context mContext, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(name, value);

        editor.apply();
    }

    /**
     * Same as the overload above, but it uses the activity's own context.
     */
    private void saveDataToSharedPreferences(String name, String value) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(name, value);

        editor.apply();
    }

    /**
     * Builds the receipt as text, renders it to textBitmap, then sends the logo to the printer;
     * the text bitmap is printed from onPrintEnd once the logo ends. If the logo cannot be
     * decoded, neither bitmap is printed.
     */
    private void printInvoice(String selected_customer_number, String selected_customer_name, String paymenttype) {

        Calendar calendar = Calendar.getInstance();

        // Extract individual components
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // The time parts are not zero-padded: 09:05:03 prints as 9:5:3 in Persian digits.
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
        // The printed date is today_date from UserInfo, cut off at its first comma when it has
        // one.
        String today_date = sharedPreferences.getString("today_date", "");

        int commaIndex = today_date.indexOf(",");
        if (commaIndex != -1) {
            today_date = today_date.substring(0, commaIndex);
        }

        DecimalFormat df = new DecimalFormat("#,###");

        String textToBitmap = "";
        textToBitmap += "|----------------------------------------------------|";
        textToBitmap += "\n";
        textToBitmap += "  تاریخ : " + today_date + " " + convertToPersian(String.valueOf(hour)) + ":" + convertToPersian(String.valueOf(minute)) + ":" + convertToPersian(String.valueOf(second));
        textToBitmap += "\n";
        textToBitmap += "  " + Saler_Code + "_" + Owner_Name;
        textToBitmap += "\n";
        textToBitmap += "  فروشنده: " + Saler_Name;
        textToBitmap += "\n";
        textToBitmap += "  خریدار: " + selected_customer_name;
        // multicard_detail starts empty, so a single-payment receipt gets only an empty line here.
        if (multicard_detail != null) {
            textToBitmap += "\n";
            textToBitmap += multicard_detail;
        }
        textToBitmap += "\n";
        textToBitmap += "|----------------------------------------------------|";
        textToBitmap += "\n";
        textToBitmap += "نوع";
        textToBitmap += "\n";
        textToBitmap += "      وزن     کسر وزن    وزن خالص    فی      مبلغ";
        textToBitmap += "\n";
        textToBitmap += "|----------------------------------------------------|";
        textToBitmap += "\n";
        textToBitmap += PrintItemInfo;
        textToBitmap += "\n";
        textToBitmap += "|----------------------------------------------------|";
        textToBitmap += "\n";
        textToBitmap += "مجموع : " + df.format(total_invoice) + " ریال_" + paymenttype;
        textToBitmap += "\n";
        textToBitmap += selected_customer_name + "، مشتری عزیز ";
        textToBitmap += "\n";
        String text = "این برگه رسید خرید شما می باشد و به همراه داشتن این رسید جهت خروج اقلام خریداری شده از میدان مرکزی تره بار الزامی است";
        String[] words = text.split(" ");
        int wordCount = 0;

        // The notice is wrapped every eight words; its 25 words break after words 8, 16 and 24.
        for (String word : words) {
            textToBitmap += word + " ";
            wordCount++;
            if (wordCount % 8 == 0) {
                textToBitmap += "\n";
            }
        }

        // With 25 words, 25 % 7 is 4, so one more newline ends the last line.
        if (wordCount % 7 != 0) {
            textToBitmap += "\n";
        }

        // These three newlines add 120 px of blank paper. countNewLines counts them, but split in
        // createTestBitmap drops trailing empty lines and draws nothing there.
        textToBitmap += "\n\n\n";

        int width = 400;

        int numberOfLines = countNewLines(textToBitmap);

        int heightPerLine = 40;
        // 40 px per newline matches the line step in createTestBitmap; for example, 20 newlines
        // make a 400 × 800 bitmap.
        int height = numberOfLines * heightPerLine;

        textBitmap = createTestBitmap(width, height, textToBitmap);

        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.invoice_logo_final);


        if (logoBitmap != null) {

            // Reset so that the next onPrintEnd is taken as the end of the logo.
            isLogoPrinted = false;
            device.directPrint(logoBitmap, this);
        } else {
            Log.e("MainActivity", "Failed to load logo bitmap.");
        }

    }

    /**
     * Counts '\n' characters to size the receipt bitmap; null counts as zero.
     */
    public static int countNewLines(String input) {
        if (input == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps each of the ten Persian digit characters to ASCII and keeps every other character, so
     * "۱۲.۵" becomes "12.5". Null or empty input is returned as it is.
     */
    private static String convertPersianNumbersToEnglish(String persianNumber) {
        if (persianNumber == null || persianNumber.isEmpty()) {
            return persianNumber;
        }

        StringBuilder englishNumber = new StringBuilder();
        for (char ch : persianNumber.toCharArray()) {
            switch (ch) {
                case '۰':
                    englishNumber.append('0');
                    break;
                case '۱':
                    englishNumber.append('1');
                    break;
                case '۲':
                    englishNumber.append('2');
                    break;
                case '۳':
                    englishNumber.append('3');
                    break;
                case '۴':
                    englishNumber.append('4');
                    break;
                case '۵':
                    englishNumber.append('5');
                    break;
                case '۶':
                    englishNumber.append('6');
                    break;
                case '۷':
                    englishNumber.append('7');
                    break;
                case '۸':
                    englishNumber.append('8');
                    break;
                case '۹':
                    englishNumber.append('9');
                    break;
                default:
                    englishNumber.append(ch);
            }
        }

        return englishNumber.toString();
    }

    /**
     * super handles the back press first. Then the product screen is chosen as after a sale, from
     * a fresh cursor that is closed at the end.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Cursor cursor = myDataManager.getMyProducts();
        if (cursor.getCount() > 0) {
            Intent intent = new Intent(this, MyProduct.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, Product.class);
            startActivity(intent);
        }
        cursor.close();
    }

    /**
     * Replaces each digit with its Persian form and keeps other characters, so "1,234.5" becomes
     * "۱,۲۳۴.۵". Character.isDigit accepts any Unicode digit and getNumericValue maps each to 0–9,
     * so Persian digits already in the text come out unchanged. Null input throws.
     */
    public String convertToPersian(String englishNumber) {
        String[] persianDigits = {"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};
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

    /**
     * Shows the shared SMS view in a new AlertDialog and resets its prompt text. The pastpay
     * handler sets which buttons are visible before calling this.
     */
    private void showSMSDialog() {

        // A view can have only one parent, so the reused view is taken off the previous dialog
        // before it is set on the new one.
        ViewGroup parent = (ViewGroup) smsdialogView.getParent();
        if (parent != null) {
            parent.removeView(smsdialogView);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        TextView dialogText = smsdialogView.findViewById(R.id.dialog_text);

        dialogText.setText("با دکمه ارسال، کد تایید فاکتور آماری را به موبایل مشتری ارسال کنید");

        builder.setView(smsdialogView);

        // Stored in the alertDialog field so the check-code listener can dismiss it.
        alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * Current SMS dialog, set by showSMSDialog and dismissed after a correct code.
     */
    AlertDialog alertDialog;

    /**
     * Inclusive range: for 10000 and 99999, nextInt(90000) gives 0–89999, which is shifted to
     * 10000–99999.
     */
    private int generateRandomNumber(int min, int max) {
        SecureRandom random = new SecureRandom();
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Opens a dialog to pay one part of the invoice by card. remain_amount is fixed when the
     * dialog opens. The remainder itself drops only when onActivityResult sees a paid result for
     * request code 1004.
     */
    private void showMultiCardDialog(long remain_amount) {

        LayoutInflater inflater = LayoutInflater.from(this);

        View dialogView = inflater.inflate(R.layout.multicard_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        TextView titleTextView = dialogView.findViewById(R.id.multicard_dialog_title);
        EditText amountEditText = dialogView.findViewById(R.id.multicard_amount);
        Button payNowButton = dialogView.findViewById(R.id.multicard_paynow);

        titleTextView.setText("باقیمانده مبلغ فاکتور : " + remain_amount);

        AlertDialog alertDialog1 = alertDialogBuilder.create();

        alertDialog1.show();

        View.OnClickListener payNowListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invoice_amount = amountEditText.getText().toString();
                String customer_number = String.valueOf(selected_customer.getText());

                if (customer_number.length() > 5) {
                    // A part must be non-empty and no more than the remainder; any other amount
                    // gets the warning toast. Text that is not a number makes parseDouble throw.
                    if (invoice_amount != null && !invoice_amount.isEmpty() && Double.parseDouble(invoice_amount) <= remain_amount) {

                        // Decimals are cut off before Integer.parseInt, so "150000.75" is sent as
                        // 150000.
                        String[] invoice_amount_parts = invoice_amount.split("\\.");
                        invoice_amount = invoice_amount_parts[0];

                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
                        String savedUserId = sharedPreferences.getString("userid", "");

                        saveDataToSharedPreferences("userId", mContext, savedUserId);
                        saveDataToSharedPreferences("invoicePrice", mContext, invoice_amount);
                        saveDataToSharedPreferences("customernumber", mContext, customer_number);
                        saveDataToSharedPreferences("type", mContext, "multicard");
                        saveDataToSharedPreferences("discount", mContext, "0");
                        saveDataToSharedPreferences("cashpaid", mContext, "0");
                        saveDataToSharedPreferences("extra_info", mContext, "nothing");
                        String invoiceItemsString = invoiceItemsArray.toString();
                        saveDataToSharedPreferences("invoiceitems", mContext, invoiceItemsString);
                        saveDataToSharedPreferences("print_info", mContext, "detail");

                        Toast.makeText(mContext, "در حال انتقال به درگاه بانکی", Toast.LENGTH_SHORT).show();

                            PaymentHandler.sendPaymentRequest((Activity) mContext, Integer.parseInt(invoice_amount), 1004);

                        // The dialog closes once the request is started. The multi-card button
                        // opens a new dialog with the updated remainder for the next part.
                        alertDialog1.dismiss();

                    } else {
                        Toast.makeText(mContext, "سبد خرید شما کمتر از 1000 تومان است", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "مشتری را انتخاب یا اضافه کنید", Toast.LENGTH_SHORT).show();
                }
            }
        };

        payNowButton.setOnClickListener(payNowListener);
    }

    /**
     * Called once in onCreate. A network that is still connecting counts as available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Runs one GET request off the UI thread. The first argument is the URL and the second picks
     * the action. Transaction then takes refNum, resNum and status; send_sms the code, phone and
     * price; Debt_request the phone; Add_Customer the phone, name, id code and owner id. The body,
     * or an "Error: " message on IOException, goes to onPostExecute.
     */
    public class WebRequestTask extends AsyncTask<String, Void, String> {

        /**
         * Context for preferences and toasts. The Transaction branch reads MyPrefs through it.
         */
        private final Context context;

        public WebRequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {
            // With no arguments nothing is sent, and an unknown action also ends with null.
            if (urls.length == 0) return null;

            if (urls[1].equals("Transaction")) {

                String serverUrl = urls[0];

                try {

                    // The invoice fields come from MyPrefs, written by the payment handler just
                    // before this task started.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    String savedUserId = sharedPreferences.getString("userId", "");
                    String invoicePrice = sharedPreferences.getString("invoicePrice", "");
                    String customernumber = sharedPreferences.getString("customernumber", "");
                    String type = sharedPreferences.getString("type", "");
                    String discount = sharedPreferences.getString("discount", "");
                    String cashpaid = sharedPreferences.getString("cashpaid", "");
                    String extra_info = sharedPreferences.getString("extra_info", "");
                    String invoiceitems = sharedPreferences.getString("invoiceitems", "");

                    // Every value goes in as a query parameter, so Uri.Builder percent-encodes it,
                    // the JSON item list included.
                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("refNum", urls[2])
                            .appendQueryParameter("resNum", urls[3])
                            .appendQueryParameter("status", urls[4])
                            .appendQueryParameter("userid", savedUserId)
                            .appendQueryParameter("amount", invoicePrice)
                            .appendQueryParameter("type", type)
                            .appendQueryParameter("discount", discount)
                            .appendQueryParameter("cashpaid", cashpaid)
                            .appendQueryParameter("extra_info", extra_info)
                            .appendQueryParameter("invoiceitems", invoiceitems)
                            .appendQueryParameter("customernumber", customernumber);

                    String getUrl = builder.build().toString();

                    // The whole basket table is emptied before the request is sent, so it is
                    // cleared even if the request then fails.
                    myDataManager.deleteData("sale_basket_plus", null, null);

                    return performNetworkOperation(getUrl);

                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }

            } else if (urls[1].equals("send_sms")) {

                String serverUrl = urls[0];

                try {

                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("code", urls[2])
                            .appendQueryParameter("customer_number", urls[3])
                            .appendQueryParameter("invoice_price", urls[4]);

                    String getUrl = builder.build().toString();

                    // The code is saved before the request, so the check button compares against
                    // it even if sending fails.
                    saveDataToSharedPreferences("LastSMSCode", mContext, urls[2]);

                    return performNetworkOperation(getUrl);

                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }

            } else if (urls[1].equals("Debt_request")) {

                String serverUrl = urls[0];

                try {

                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", "Debt_request")
                            .appendQueryParameter("customer_number", urls[2]);

                    String getUrl = builder.build().toString();

                    return performNetworkOperation(getUrl);

                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }

            } else if (urls[1].equals("Add_Customer")) {

                String serverUrl = urls[0];

                try {

                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", "Add_Customer")
                            .appendQueryParameter("customer_number", urls[2])
                            .appendQueryParameter("customer_name", urls[3])
                            .appendQueryParameter("customer_idcode", urls[4])
                            .appendQueryParameter("owner_id", urls[5]);

                    String getUrl = builder.build().toString();

                    return performNetworkOperation(getUrl);

                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }
            }

            return null;
        }

        // Sends a GET request and returns the response body
        private String performNetworkOperation(String url) throws IOException {
            // Uses HttpURLConnection's default GET and joins the lines without their line breaks.
            // An HTTP error status makes getInputStream throw IOException, which the caller turns
            // into an "Error: " string.
            URL requestUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
            try {
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                return response.toString();
            } finally {
                urlConnection.disconnect();
            }
        }

        /**
         * Runs on the UI thread and expects a JSON array of objects. Each object is handled by the
         * keys it has, so one reply can carry a debt answer, a new-customer answer, both, or
         * neither. A reply that is not a JSON array ends in the catch.
         */
        @Override
        protected void onPostExecute(String result) {
            try {

                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // A debt answer needs both keys, and the amount must be a whole number for
                    // Long.parseLong.
                    if (jsonObject.has("debt_response") && jsonObject.has("debt_amount")) {
                        String debt_response = jsonObject.getString("debt_response");
                        String debt_amount_str = jsonObject.getString("debt_amount");

                        long debt_amount = Long.parseLong(debt_amount_str);

                        LinearLayout debtDialogLayout = debtResponseDialog.findViewById(R.id.dialog_layout);

                        // Colour bands: below 100,000,000 is normal, 100,000,000 to 499,999,999 is
                        // warning, and 500,000,000 and above is danger. For example, 250,000,000
                        // gets the warning colour.
                        if (debt_amount < 100000000) {
                            debtDialogLayout.setBackgroundResource(R.color.normal);
                        } else if (debt_amount >= 100000000 && debt_amount < 500000000) {
                            debtDialogLayout.setBackgroundResource(R.color.warning);
                        } else if (debt_amount >= 500000000) {
                            debtDialogLayout.setBackgroundResource(R.color.danger);
                        }

                        TextView debtResponseTextView = debtResponseDialog.findViewById(R.id.debt_response);
                        debtResponseTextView.setText(debt_response);
                        debtResponseDialog.show();
                    }
                    // A new-customer answer also needs customer_name, customer_phone and
                    // customer_idcode. getString throws JSONException when one is missing, which
                    // ends in the catch toast.
                    if (jsonObject.has("add_customer_status") && jsonObject.has("add_customer_message")) {
                        String add_customer_message = jsonObject.getString("add_customer_message");
                        String customer_name = jsonObject.getString("customer_name");
                        String customer_phone = jsonObject.getString("customer_phone");
                        // The debt is the amount typed into AddCustomerDialog; the server reply
                        // supplies only the name, phone and id code.
                        double customer_debt = new_customer_debt;
                        String customer_idcode = jsonObject.getString("customer_idcode");

                        // addCustomer stores the row and restarts this activity on the sale tab.
                        addCustomer(context, customer_name, customer_phone, customer_debt, customer_idcode);

                        Toast.makeText(context, add_customer_message, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // a request that failed, such as an unregistered invoice, is not passed over
                Toast.makeText(context, "وضعیت اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Collects a new customer's details and sends them to the server. The local row is written
     * only when the server's reply reaches onPostExecute.
     */
    public class AddCustomerDialog extends Dialog implements View.OnClickListener {

        private EditText editTextName, editTextPhone, editTextDebt, editTextIdCode;
        private Button buttonAdd;

        public AddCustomerDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_add_customer);

            editTextName = findViewById(R.id.editTextName);
            editTextPhone = findViewById(R.id.editTextPhone);
            editTextDebt = findViewById(R.id.editTextDebt);
            editTextIdCode = findViewById(R.id.editTextIdCode);
            buttonAdd = findViewById(R.id.buttonAdd);

            buttonAdd.setOnClickListener(this);

            if (getWindow() != null) {
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonAdd) {
                String name = editTextName.getText().toString().trim();
                String phone = editTextPhone.getText().toString().trim();
                String debt = editTextDebt.getText().toString().trim();
                String idCode = editTextIdCode.getText().toString().trim();

                // Persian digits in the debt become ASCII before parsing. An empty debt counts as
                // 0, and an unparseable one shows a toast and keeps the dialog open.
                debt = convertPersianNumbersToEnglish(debt);

                // The phone must be 11 characters starting with 0; anything else shows a toast and
                // keeps the dialog open.
                if (phone.length() == 11 && phone.startsWith("0")) {

                    double debt_double = 0;

                    if (!debt.isEmpty()) {
                        try {
                            debt_double = Double.parseDouble(debt);
                        } catch (NumberFormatException e) {
                            Toast.makeText(v.getContext(), "مبلغ بدهی درست نیست", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // kept for the row stored when the server has added the customer
                    new_customer_debt = debt_double;

                    String serverUrl = "https://pos-backend.example/mobile_app/AppAPI.php";

                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserInfo", MODE_PRIVATE);
                    // The user id from UserInfo is sent as owner_id.
                    String savedUserId = sharedPreferences.getString("userid", "");

                    new payment.WebRequestTask(getApplicationContext()).execute(serverUrl, "Add_Customer", phone, name, idCode, savedUserId);

                } else {
                    Toast.makeText(v.getContext(), "شماره تماس درست نیست، شماره موبایل صحیح را وارد کنید", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only after the request is started, so the dialog closes without waiting
                // for the reply.
                dismiss();
            }
        }
    }

    /**
     * Debt typed in AddCustomerDialog, read back in onPostExecute when the server confirms the new
     * customer.
     */
    private double new_customer_debt = 0;

    /**
     * Inserts the customer with debt 0 and the entered amount in olddebt, using its own
     * short-lived helper and manager. It then restarts the activity on the sale tab so the
     * customer list is reloaded.
     */
    private void addCustomer(Context context, String name, String phone, double debt, String idCode) {

        DataBase.SaminDB newdbHelper = new DataBase.SaminDB(context);
        SQLiteDatabase db = newdbHelper.getWritableDatabase();
        DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(context);
        newmyDataManager.open();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("idcode", idCode);
        values.put("debt", 0);
        values.put("olddebt", debt);
        newmyDataManager.insertData("customer", values);
        newmyDataManager.close();
        newdbHelper.close();

        refreshActivity(this, "sale");
    }

    /**
     * Turns a Gregorian year, month and day into a three-element array {year, month, day} using
     * integer arithmetic only.
     */
    public static class PersianDateConverter {

        public static int[] gregorianToPersian(int gYear, int gMonth, int gDay) {
            int[] result = new int[3];

            // Day number from a fixed offset, split into 33-year cycles
            int days = gYear * 365 + gYear / 4 - gYear / 100 + gYear / 400 + gDay + (gMonth * 306 + 5) / 10 - 1 - 226899;
            // 12053 = 33 × 365 + 8, the length in days of one 33-year block.
            int cycles = (days * 33 + 3) / 12053;
            days %= 12053;

            int pYear = cycles * 33 + 475 + days / 365;
            if (days < 365) {
                // A remainder under 365 days is counted in the previous year.
                pYear--;
            }
            days -= (pYear - 474) * 365 + ((pYear - 473) / 33 * 8 + 2) / 3 + 78;

            int pMonth;
            int pDay;
            // First six months have 31 days, the rest 30
            if (days < 186) {
                // Example: days = 40 gives month 40 / 31 + 1 = 2 and day 40 % 31 + 1 = 10.
                pMonth = days / 31 + 1;
                pDay = days % 31 + 1;
            } else {
                // 186 = 6 × 31. For example, days = 200 leaves 14, giving month 7 and day 15.
                days -= 186;
                pMonth = days / 30 + 7;
                pDay = days % 30 + 1;
            }

            result[0] = pYear;
            result[1] = pMonth;
            result[2] = pDay;

            return result;
        }
    }

    /**
     * Draws the text line by line in black 24 px type on a white ARGB bitmap, starting at baseline
     * 50 and stepping 40 px per line. A line equal to "nline" becomes a row of dashes; every other
     * line is padded by adjustTextToRight and drawn at x = 10.
     */
    private Bitmap createTestBitmap(int width, int height, String text) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(24f);
        paint.setAntiAlias(true);

        final String[] lines = text.split("\n");
        int y = 50;
        int lineHeight = 40;
        for (String line : lines) {
            if (line.equals("nline")){
                line = createFullWidthLine(width);
            }else{
                line = adjustTextToRight(line, paint, width);
            }
            canvas.drawText(line, 10, y, paint);
            y += lineHeight;
        }

        return bitmap;
    }

    /**
     * Returns width / 5 dashes, which is 80 for the 400 px receipt.
     */
    private String createFullWidthLine(int width) {
        StringBuilder fullWidthLine = new StringBuilder();

        // Assuming each "-" character has a fixed width
        int singleCharWidth = 5;

        // Fill the line with "-" characters to match the width
        for (int i = 0; i < width / singleCharWidth; i++) {
            fullWidthLine.append("-");
        }

        return fullWidthLine.toString();
    }

    /**
     * Appends as many spaces as fit in the width left after the line plus a 12 px margin. A 200 px
     * line with 6 px spaces gets (400 − 212) / 6 = 31 spaces; a line wider than that gets none.
     */
    private String adjustTextToRight(String line, Paint paint, int width) {
        float lineWidth = paint.measureText(line) + 12;
        int spacesToAdd = (int) ((width - lineWidth) / paint.measureText(" "));
        StringBuilder adjustedLine = new StringBuilder(line);
        for (int i = 0; i < spacesToAdd; i++) {
            adjustedLine.append(" ");
        }
        return adjustedLine.toString();
    }

    @Override
    public void onPrintStarted() {

    }

    @Override
    public void onPrinterError(int i) {

    }

    @Override
    public void onPrintEnd() {

        // The logo is printed first; the invoice text follows once it ends
        if (!isLogoPrinted) {
            // Set before the text print starts, so the end callback of that print skips this
            // block.
            isLogoPrinted = true;
            device.directPrint(textBitmap, this);

            // Product is started right after the text print is handed to the device, without
            // waiting for it to end.
            startActivity(new Intent(this, Product.class));
        }
    }


    /**
     * Spells out a long in Persian words from fixed tables. The number is cut into three-digit
     * groups, and each non-zero group is spelled, given its order word, and joined with " و ".
     */
    public static class PersianNumberConverter {

        private static final String[] units = {
                "صفر", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"
        };

        private static final String[] tens = {
                "ده", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"
        };

        private static final String[] teens = {
                "ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"
        };

        private static final String[] hundreds = {
                "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"
        };

        private static final String[] orders = {
                "", "هزار", "میلیون", "میلیارد", "تریلیون", "کوادریلیون", "کوینتیلیون",
                "سکستیلیون", "سپتیلیون", "اکتیلیون", "نانیلیون", "دسیلیون", "اندیکیلیون",
                "دودیکیلیون", "سولیلیون", "سپولیون", "سپتیلیون", "اکتیلیون", "نویلیون",
                "ویگینتیلیون"
        };

        /**
         * Groups are taken from the low end by % 1000 and inserted at the front. For example,
         * 1,234,567 gives 567 with no order word, then 234 with orders[1], then 1 with orders[2].
         * Zero returns units[0]; a negative number skips the loop and returns an empty string.
         */
        public static String convertToPersianWord(long number) {
            if (number == 0) {
                return units[0];
            }

            StringBuilder result = new StringBuilder();
            int i = 0;

            // A long has at most seven three-digit groups, so the orders.length bound does not end
            // the loop before number reaches zero.
            while (number > 0 && i < orders.length) {
                int currentGroup = (int) (number % 1000);
                number /= 1000;

                if (currentGroup != 0) {
                    result.insert(0, convertThreeDigitsToPersian(currentGroup) + orders[i] + " و ");
                }
                i++;
            }

            return result.toString().trim();
        }

        /**
         * Spells 1–999. For example, 347 takes hundreds[2], then tens[3] for 40, then units[7];
         * 215 takes hundreds[1] and then teens[5], because 10–19 are looked up whole.
         */
        private static String convertThreeDigitsToPersian(int number) {
            StringBuilder result = new StringBuilder();

            int hundredsDigit = number / 100;
            if (hundredsDigit > 0) {
                result.append(hundreds[hundredsDigit - 1]).append(" و ");
                number %= 100;
            }

            if (number >= 20) {
                int tensDigit = number / 10;
                result.append(tens[tensDigit - 1]).append(" و ");
                number %= 10;
            } else if (number >= 10) {
                result.append(teens[number - 10]).append(" و ");
                number = 0;
            }

            if (number > 0) {
                result.append(units[number]).append(" و ");
            }

            return result.toString().trim();
        }
    }

    /**
     * Holder for one customer row. idcode carries the text shown under the name: the phone for
     * personal customers, and a labelled id code for business ones.
     */
    public class Customer {
        private String name;
        private String phone;
        private double debt;
        private String idcode;

        public Customer(String name, String phone, double debt, String idcode) {
            this.name = name;
            this.phone = phone;
            this.debt = debt;
            this.idcode = idcode;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getIdcode() {
            return idcode;
        }

        public double getDebt() {
            return debt;
        }
    }

    /**
     * Shows customers and lets a row be picked as the sale's customer. It filters over the list it
     * was given and keeps a separate filteredList that getCount, getItem and getView read, so the
     * rows shown are the last filter result.
     */
    public class CustomerAdapter extends ArrayAdapter<Customer> implements Filterable {

        private Context context;
        private Filter filter;
        private List<Customer> filteredList;
        private List<Customer> customerList;
        /**
         * Row last highlighted, so its background can be reset when another row is picked.
         */
        private LinearLayout selectedRow;

        public CustomerAdapter(Context context, List<Customer> customers) {
            super(context, 0, customers);
            this.context = context;
            this.customerList = customers;
            this.filteredList = new ArrayList<>(customerList);
            this.filter = new CustomerFilter();
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public Customer getItem(int position) {
            return filteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given. Listeners are set again on each bind so they refer
         * to the customer at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.customer_row, null);
            }

            Customer customer = filteredList.get(position);

            TextView customerNameTextView = view.findViewById(R.id.customerNameTextView);
            TextView customerPhoneTextView = view.findViewById(R.id.customerPhoneTextView);
            TextView customerDebtTextView = view.findViewById(R.id.customerDebtTextView);
            LinearLayout ThisRow = view.findViewById(R.id.rowid);

            ThisRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedRow != null) {
                        selectedRow.setBackgroundResource(R.drawable.white_design);
                    }

                    ThisRow.setBackgroundResource(R.drawable.blue_design);

                    // Picking a row writes the phone and name into the two fields that the payment
                    // paths read back.
                    selected_customer.setText(customer.getPhone());
                    Toast.makeText(context, "مشتری با شماره : " + customer.getPhone() + " انتخاب شد", Toast.LENGTH_SHORT).show();
                    selected_customer.setTextColor(getResources().getColor(R.color.main_blue));

                    selected_customer_name.setText(customer.getName());

                    selectedRow = ThisRow;
                }
            });

            // Tapping the debt field asks the server for this customer's debt; the reply opens
            // debtResponseDialog.
            customerDebtTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String customer_number = customer.getPhone();

                    String serverUrl = "https://pos-backend.example/mobile_app/AppAPI.php";
                    new payment.WebRequestTask(context).execute(serverUrl, "Debt_request", customer_number, "", "");
                }
            });

            customerNameTextView.setText(customer.getName());
            // The phone view shows getIdcode, which is the phone or the business id label.
            customerPhoneTextView.setText(customer.getIdcode());

            DecimalFormat df = new DecimalFormat("#,###");

            return view;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        /**
         * Clears and refills the list object passed to the constructor, which is also the list the
         * activity built, and then redraws.
         */
        public void updateCustomerList(List<Customer> updatedCustomers) {
            customerList.clear();
            customerList.addAll(updatedCustomers);
            notifyDataSetChanged();
        }

        private class CustomerFilter extends Filter {

            /**
             * Runs off the UI thread. An empty query returns the full list; otherwise a customer
             * matches when the lower-cased name contains the query or the phone contains it as
             * typed, so "0912" matches any phone holding those digits.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Customer> filteredList = new ArrayList<>();

                if (constraint == null || constraint.length() == 0) {
                    results.values = customerList;
                    results.count = customerList.size();
                } else {
                    String filterPattern = constraint.toString().toLowerCase().trim();
                    for (Customer customer : customerList) {
                        if (customer.getName().toLowerCase().contains(filterPattern) || customer.getPhone().contains(filterPattern)) {
                            filteredList.add(customer);
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();
                }

                return results;
            }

            /**
             * Runs on the UI thread. It replaces filteredList and refreshes through the activity's
             * customer_adapter field, which onQueryTextChange has just set to this list's adapter.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values instanceof List) {
                    filteredList = (List<Customer>) results.values;
                    customer_adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Binds basket rows from the cursor read in onCreate: the title, the stored total price with
     * grouping, and the product icon that Picasso loads from the server path in iconurl.
     */
    public class SaleBasketAdapter extends CursorAdapter {

        public SaleBasketAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.sale_basket_row, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView productTitleTextView = view.findViewById(R.id.productTitleTextView);
            TextView productPriceTextView = view.findViewById(R.id.productPriceTextView);
            ImageView productImageView = view.findViewById(R.id.productImageView);
            ImageView removeButton = view.findViewById(R.id.removeButton);

            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String price = cursor.getString(cursor.getColumnIndexOrThrow("total_price"));
            String iconurl = "https://pos-backend.example/" + cursor.getString(cursor.getColumnIndexOrThrow("iconurl"));
            int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));

            double thisprice = Double.parseDouble(price);

            DecimalFormat df = new DecimalFormat("#,###");

            productTitleTextView.setText(title);
            // The price is shown as stored, without the ×10 scaling used for the totals.
            productPriceTextView.setText(df.format(thisprice) + "(تومان)");

            if (iconurl != null && !iconurl.isEmpty()) {
                Picasso.get().load(iconurl).into(productImageView);
            } else {
                productImageView.setImageResource(R.drawable.loading);
            }

            // Removing a row deletes it by its _id and restarts the activity on the basket tab,
            // because the totals, receipt text and item JSON are only built in onCreate.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String whereClause = "id=?";
                    String[] whereArgs = {String.valueOf(itemId)};

                    myDataManager.deleteData("sale_basket_plus", whereClause, whereArgs);

                    refreshActivity(payment.this, "basket");

                }
            });
        }
    }

}
