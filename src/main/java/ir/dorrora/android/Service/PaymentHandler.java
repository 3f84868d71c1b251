/*
 * Connects the app to an external payment activity and to a backend server. sendPaymentRequest
 * builds a JSON purchase payload, stores the request code in static state and starts the payment
 * activity for a result. processActivityResult turns the returned JSON into a PaymentResult,
 * writes it to Logcat and to a SQLite "log" table, and on result code 0 starts a WebRequestTask
 * that sends the transaction to the server as GET query parameters. That task later reads the
 * stored request code and, for 1002, clicks the button given to setHiddenPrintView. It also shows
 * toasts for known server error strings and may store a root URL in preferences.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHandler {
    /**
     * Static, so it outlives the activity that registered it; each setHiddenPrintView call
     * replaces it, and null makes later simulated clicks only log an error.
     */
    private static Button hiddenprintbutton;
    /**
     * Holds the code from the most recent sendPaymentRequest and starts at 0. All WebRequestTask
     * instances read this one value, so a newer payment request changes what an older pending task
     * sees in onPostExecute.
     */
    private static int requestCodeHolder;
    public static void setHiddenPrintView(Button button) {
        hiddenprintbutton = button ;

    }

    /**
     * sendPaymentRequest calls this before it launches the payment activity, so the code is in
     * place before any task it triggers finishes.
     */
    public static void setRequestCode(int requestCode) {
        requestCodeHolder = requestCode;
    }
    /**
     * performClick runs the button's click listener at once on the calling thread. Here that is
     * the UI thread, because onPostExecute calls it.
     */
    public static void simulateButtonClick() {
        if (hiddenprintbutton != null) {
            hiddenprintbutton.performClick();
        }
        else
        {
            Log.e("PaymentHandler", "logoImageView reference is null.");
        }
    }
    /**
     * Gson fills this from the payment app's JSON by matching field names, so each field name must
     * equal its JSON key exactly, for example "BIN" and "request_propose". A key missing from the
     * JSON leaves null in a String field and 0 in an int field.
     */
    public class PaymentResult {
        private String versionName;
        private String sessionId;
        private int applicationId;
        private String acquirerDiscountAmount;
        private String transactionAmount;
        private String billID;
        private String payID;
        /**
         * processPaymentResult treats 0 as success and any other value as a failure code for
         * getErrorDescription.
         */
        private int resultCode;
        private String resultDescription;
        /**
         * Read as a JSON number; processPaymentResult sends its decimal text to the server as
         * resNum.
         */
        private int retrievalReferencedNumber;
        private String referenceID;
        private String dateOfTransaction;
        private String timeOfTransaction;
        private String maskedCardNumber;
        private String BIN;
        private String terminalID;
        private String acquirerMessage;
        /**
         * May be absent from the JSON, so both readers check for null before looping.
         */
        private String[] extras;
        /**
         * The field keeps the JSON key spelling, while its accessors are named getRequestPropose
         * and setRequestPropose.
         */
        private String request_propose;


        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getRequestPropose() {
            return request_propose;
        }
        public void setRequestPropose(String request_propose) {
            this.request_propose = request_propose;
        }

        public int getApplicationId() {
            return applicationId;
        }

        public void setApplicationId(int applicationId) {
            this.applicationId = applicationId;
        }

        public String getAcquirerDiscountAmount() {
            return acquirerDiscountAmount;
        }

        public void setAcquirerDiscountAmount(String acquirerDiscountAmount) {
            this.acquirerDiscountAmount = acquirerDiscountAmount;
        }

        public String getTransactionAmount() {
            return transactionAmount;
        }

        public void setTransactionAmount(String transactionAmount) {
            this.transactionAmount = transactionAmount;
        }

        public String getBillID() {
            return billID;
        }

        public void setBillID(String billID) {
            this.billID = billID;
        }

        public String getPayID() {
            return payID;
        }

        public void setPayID(String payID) {
            this.payID = payID;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public String getResultDescription() {
            return resultDescription;
        }

        public void setResultDescription(String resultDescription) {
            this.resultDescription = resultDescription;
        }

        public int getRetrievalReferencedNumber() {
            return retrievalReferencedNumber;
        }

        public void setRetrievalReferencedNumber(int retrievalReferencedNumber) {
            this.retrievalReferencedNumber = retrievalReferencedNumber;
        }

        public String getReferenceID() {
            return referenceID;
        }

        public void setReferenceID(String referenceID) {
            this.referenceID = referenceID;
        }

        public String getDateOfTransaction() {
            return dateOfTransaction;
        }

        public void setDateOfTransaction(String dateOfTransaction) {
            this.dateOfTransaction = dateOfTransaction;
        }

        public String getTimeOfTransaction() {
            return timeOfTransaction;
        }

        public void setTimeOfTransaction(String timeOfTransaction) {
            this.timeOfTransaction = timeOfTransaction;
        }

        public String getMaskedCardNumber() {
            return maskedCardNumber;
        }

        public void setMaskedCardNumber(String maskedCardNumber) {
            this.maskedCardNumber = maskedCardNumber;
        }

        public String getBIN() {
            return BIN;
        }

        public void setBIN(String BIN) {
            this.BIN = BIN;
        }

        public String getTerminalID() {
            return terminalID;
        }

        public void setTerminalID(String terminalID) {
            this.terminalID = terminalID;
        }

        public String getAcquirerMessage() {
            return acquirerMessage;
        }

        public void setAcquirerMessage(String acquirerMessage) {
            this.acquirerMessage = acquirerMessage;
        }

        public String[] getExtras() {
            return extras;
        }

        public void setExtras(String[] extras) {
            this.extras = extras;
        }
    }

    /**
     * Writes every PaymentResult field to Logcat at info level, one line each. A null argument
     * produces a single error line and nothing else.
     */
    public static class PaymentResultLogger {
        private static final String TAG = "PaymentResultLogger";

        public static void logPaymentResult(PaymentResult paymentResult) {
            if (paymentResult == null) {
                Log.e(TAG, "PaymentResult is null");
                return;
            }

            // PaymentResult does not override toString, so this line shows the class name and hash
            // code, not the field values; the lines below print the fields.
            Log.i(TAG, "PaymentResult:" + paymentResult);
            Log.i(TAG, "versionName: " + paymentResult.getVersionName());
            Log.i(TAG, "sessionId: " + paymentResult.getSessionId());
            Log.i(TAG, "applicationId: " + paymentResult.getApplicationId());
            Log.i(TAG, "acquirerDiscountAmount: " + paymentResult.getAcquirerDiscountAmount());
            Log.i(TAG, "transactionAmount: " + paymentResult.getTransactionAmount());
            Log.i(TAG, "billID: " + paymentResult.getBillID());
            Log.i(TAG, "payID: " + paymentResult.getPayID());
            Log.i(TAG, "resultCode: " + paymentResult.getResultCode());
            Log.i(TAG, "resultDescription: " + paymentResult.getResultDescription());
            Log.i(TAG, "retrievalReferencedNumber: " + paymentResult.getRetrievalReferencedNumber());
            Log.i(TAG, "referenceID: " + paymentResult.getReferenceID());
            Log.i(TAG, "dateOfTransaction: " + paymentResult.getDateOfTransaction());
            Log.i(TAG, "timeOfTransaction: " + paymentResult.getTimeOfTransaction());
            Log.i(TAG, "maskedCardNumber: " + paymentResult.getMaskedCardNumber());
            Log.i(TAG, "BIN: " + paymentResult.getBIN());
            Log.i(TAG, "terminalID: " + paymentResult.getTerminalID());
            Log.i(TAG, "acquirerMessage: " + paymentResult.getAcquirerMessage());

            // Each extra gets its own line with its index, for example "extra[0]: ..."; a null
            // array logs nothing here.
            String[] extras = paymentResult.getExtras();
            if (extras != null) {
                for (int i = 0; i < extras.length; i++) {
                    Log.i(TAG, "extra[" + i + "]: " + extras[i]);
                }
            }
        }
    }

    /**
     * doInBackground runs the HTTP request off the UI thread and onPostExecute handles the reply
     * on the UI thread. The constructor URL is used only in onPostExecute to choose the stored
     * root. The URL actually requested is params[0], so callers pass the server URL both ways. As
     * with any AsyncTask, each instance can be executed only once.
     */
    public static class WebRequestTask extends AsyncTask<String, Void, String> {

        private final Context context;
        private final String requested_serverUrl;
        public WebRequestTask(Context context,String ServerUrl) {
            this.context = context;
            this.requested_serverUrl = ServerUrl;
        }

        @Override
        protected String doInBackground(String... params) {
            // With no arguments no request is made, and null is handed to onPostExecute.
            if (params.length == 0) {
                return null;
            }
            // How the remaining arguments are laid out depends on the request name in params[1];
            // each branch below reads its own fixed indexes.
            String serverUrl = params[0]; // First argument is the server URL

            String payment_type = params[1]; // Second argument is request

            // Needs seven arguments: url, request, owner id, ref num, res num, amount and status.
            // The query order differs from the array order. processPaymentResult passes (url,
            // "add_direct_payment", userId, refNum, resNum, amount, "success"), which gives
            // ?request=add_direct_payment&owner_id=userId&amount=amount&type=add_direct_payment&ref_num=refNum&status=success&res_num=resNum,
            // so type repeats the request name.
            if (params[1].equals("add_direct_payment") ){
                try {
                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", params[1]) // Second argument is request
                            .appendQueryParameter("owner_id", params[2]) // Third argument is owner_id
                            .appendQueryParameter("amount", params[5]) // Our price . 6th
                            .appendQueryParameter("type", payment_type)
                            .appendQueryParameter("ref_num", params[3]) // payment code from pishkhan payment . 4th
                            .appendQueryParameter("status", params[6]) // success or failed . 7th
                            .appendQueryParameter("res_num", params[4]); // payment code . 5th
                    String getUrl = builder.build().toString();
                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    // Only IOException is caught. The "Error: ..." text then reaches
                    // onPostExecute, fails JSON parsing there, and only a stack trace is printed.
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }
            }
            else if (params[1].equals("check_activity")){
                try {
                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", params[1]) // Second argument is request
                            .appendQueryParameter("owner_id", params[2]); // Third argument is owner_id

                    String getUrl = builder.build().toString();
                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }
            }
            else if (params[1].equals("card") || params[1].equals("multi_card"))  {
                try {
                    // Retrieve shared preferences
                    SharedPreferences sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    // This reads key "userId" from "MyPrefs", a different store and key from the
                    // "userid" in "UserInfo" that processPaymentResult reads.
                    String savedUserId = sharedPreferences.getString("userId", "");
                    String invoicePrice = sharedPreferences.getString("invoicePrice", "");
                    String customernumber = sharedPreferences.getString("customernumber", "");
                    String type = sharedPreferences.getString("type", "");
                    String discount = sharedPreferences.getString("discount", "");
                    String cashpaid = sharedPreferences.getString("cashpaid", "");
                    String extra_info = sharedPreferences.getString("extra_info", "");
                    String invoiceitems = sharedPreferences.getString("invoiceitems", "");

                    // Build the request URL
                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("refNum", params[2]) // Payment code from pishkhan payment
                            .appendQueryParameter("resNum", params[3]) // Payment code
                            .appendQueryParameter("status", params[4]) // Success or failed
                            .appendQueryParameter("userid", savedUserId) // User id
                            .appendQueryParameter("amount", invoicePrice)
                            .appendQueryParameter("type", type)
                            .appendQueryParameter("discount", discount)
                            .appendQueryParameter("cashpaid", cashpaid)
                            .appendQueryParameter("extra_info", extra_info)
                            .appendQueryParameter("invoiceitems", invoiceitems)
                            .appendQueryParameter("customernumber", customernumber);

                    String getUrl = builder.build().toString();
                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }
            }
            else {

                // Any other request name lands here and needs url, request, saler id and terminal
                // at indexes 0 to 3, so callers must pass at least four arguments.
                try {
                    Uri.Builder builder = Uri.parse(serverUrl).buildUpon()
                            .appendQueryParameter("request", params[1]) // Second argument is request
                            .appendQueryParameter("salerid", params[2]) // Third argument is salerid
                            .appendQueryParameter("terminal", params[3]);  // Fourth argument is terminal

                    String getUrl = builder.build().toString();
                    return performNetworkOperation(getUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                    return "Error: " + e.getMessage();
                }
            }

        }

        /**
         * Sends a default GET and returns the body with its lines joined without separators, so a
         * reply spread over several lines arrives as one string. For error status codes
         * getInputStream throws IOException, which the caller turns into "Error: ..." text. The
         * finally block disconnects on both success and failure.
         */
        private String performNetworkOperation(String url) throws IOException {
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
         * Runs on the UI thread with the background result. The simulated click for request code
         * 1002 happens before parsing. It does not depend on whether the reply is valid JSON, and
         * it uses the latest stored code, not the code that started this task.
         */
        @Override
        protected void onPostExecute(String result) {
            // Log the result
            Log.e("WebRequest Response", result);
            if (requestCodeHolder == 1002)
                simulateButtonClick();
            try {
                // Parse the JSON response
                JSONArray jsonArray = new JSONArray(result);

                // Iterate over the JSON array to find errors

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be a JSON object; any other element throws, which stops
                    // the loop and skips the root saving as well.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Check for 'error' in the JSON object
                    if (jsonObject.has("error")) {
                        String error = jsonObject.getString("error");

                        // Handle specific errors
                        if (error.equals("No records found")) {
                            Toast.makeText(context, "کاربری با این مشخصات وجود ندارد", Toast.LENGTH_SHORT).show();
                        }
                        if (error.equals("No new change on products")) {
                            Toast.makeText(context, "محصول جدیدی برای بروزرسانی وجود ندارد", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Only when the constructor URL equals one of these two roots exactly is "root"
                // written to "UrlInfo"; any other URL leaves the stored value unchanged. apply()
                // writes to disk asynchronously.
                if (requested_serverUrl.equals("https://pos-backend.example")) {
                    // Save result in SharedPreferences
                    SharedPreferences sharedPreferences = context.getSharedPreferences("UrlInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("root", "https://pos-backend.example");
                    editor.apply();
                }
                if (requested_serverUrl.equals("https://branch.pos-backend.example")) {
                    // Save result in SharedPreferences
                    SharedPreferences sharedPreferences = context.getSharedPreferences("UrlInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("root", "https://branch.pos-backend.example");
                    editor.apply();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The session id is the current time in milliseconds. The payload is sent through an implicit
     * intent action, and if no installed activity handles that action, startActivityForResult
     * throws ActivityNotFoundException. The request code is stored first so that WebRequestTask
     * can read it later. The same code comes back in the caller's onActivityResult and should be
     * passed on to processActivityResult.
     */
    public static void sendPaymentRequest(Activity activity, long amount, int requestCode) {
        String sessionId = generateSessionId();
        String jsonRepresentationOfPaymentDataObject = createJsonPaymentData(amount, sessionId);
        Log.i("PaymentHandler", "PaymentData JSON: " + jsonRepresentationOfPaymentDataObject);
        Intent intent = new Intent("com.bpmellat.merchant");
        intent.putExtra("PaymentData", jsonRepresentationOfPaymentDataObject);
        setRequestCode(requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For amount 150000 this gives
     * {"versionName":"1.0","sessionId":"<millis>","applicationId":1,"totalAmount":150000,"transactionType":"PURCHASE"}.
     * Properties keep the order in which they were added, and the amount is written as a JSON
     * number.
     */
    private static String createJsonPaymentData(long amount, String sessionId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("versionName", "1.0");
        jsonObject.addProperty("sessionId", sessionId);
        jsonObject.addProperty("applicationId", 1);
        jsonObject.addProperty("totalAmount", amount);
        jsonObject.addProperty("transactionType", "PURCHASE");

        Gson gson = new Gson();
        return gson.toJson(jsonObject);
    }

    /**
     * Two requests made in the same millisecond get the same id.
     */
    private static String generateSessionId() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Goes on only for RESULT_OK with a non-null "PaymentResult" extra; cancelled or empty results
     * are dropped without any message. The requestCode argument, not the stored static code,
     * decides which server call processPaymentResult makes.
     */
    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String paymentResultJson = data.getStringExtra("PaymentResult");
            if (paymentResultJson != null) {
                Gson gson = new Gson();
                PaymentResult paymentResult = gson.fromJson(paymentResultJson, PaymentResult.class);
                processPaymentResult(activity, paymentResult, requestCode);
            }
        }
    }

    /**
     * Opens a writable database only for the log insert and closes both the database and its
     * helper in finally, whatever happens. Any exception in logging, preference reads or task
     * start ends in the catch block, which shows a toast instead of crashing.
     */
    private static void processPaymentResult(Activity activity, PaymentResult paymentResult, int requestCode) {
        DataBase.SaminDB dbHelper = null;
        SQLiteDatabase db = null;

        try {
            dbHelper = new DataBase.SaminDB(activity);
            db = dbHelper.getWritableDatabase();

            if (paymentResult != null) {
                // The server is called only in the success branch, so the status value sent is
                // always "success".
                String Status = "success";
                int result_code = paymentResult.getResultCode();
                PaymentResultLogger.logPaymentResult(paymentResult);
                // Computed for every result but shown only when the code is not 0.
                String error_description = getErrorDescription(result_code);

                String paymentResultDetails = "Version Name: " + paymentResult.getVersionName() +
                        "\nSession ID: " + paymentResult.getSessionId() +
                        "\nApplication ID: " + paymentResult.getApplicationId() +
                        "\nAcquirer Discount Amount: " + paymentResult.getAcquirerDiscountAmount() +
                        "\nTransaction Amount: " + paymentResult.getTransactionAmount() +
                        "\nBill ID: " + paymentResult.getBillID() +
                        "\nPay ID: " + paymentResult.getPayID() +
                        "\nResult Code: " + paymentResult.getResultCode() +
                        "\nResult Description: " + paymentResult.getResultDescription() +
                        "\nRetrieval Referenced Number: " + paymentResult.getRetrievalReferencedNumber() +
                        "\nReference ID: " + paymentResult.getReferenceID() +
                        "\nDate of Transaction: " + paymentResult.getDateOfTransaction() +
                        "\nTime of Transaction: " + paymentResult.getTimeOfTransaction() +
                        "\nMasked Card Number: " + paymentResult.getMaskedCardNumber() +
                        "\nBIN: " + paymentResult.getBIN() +
                        "\nTerminal ID: " + paymentResult.getTerminalID() +
                        "\nAcquirer Message: " + paymentResult.getAcquirerMessage();

                String[] extras = paymentResult.getExtras();
                if (extras != null && extras.length > 0) {
                    for (int i = 0; i < extras.length; i++) {
                        paymentResultDetails += "\nExtra[" + i + "]: " + extras[i];
                        Log.i("PaymentHandler", "Extra[" + i + "]: " + extras[i]);
                    }
                } else {
                    Log.i("PaymentHandler", "No extras found in payment result.");
                }

                // The full text of the result is stored before any network call.
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed
                // insert does not stop the steps below.
                insertLog(db, "INFO", "PaymentResult", paymentResultDetails);

                String serverUrl = "https://pos-backend.example/mobile_app/AppAPI.php";
                String refNum = paymentResult.getReferenceID();
                // The decimal text of the int field, so it is "0" when the key was absent.
                String resNum = String.valueOf(paymentResult.getRetrievalReferencedNumber());
                SharedPreferences sharedPreferences = activity.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                // Empty string if no user id was ever saved under "userid" in "UserInfo".
                String savedUserId = sharedPreferences.getString("userid", "");
                String amount = paymentResult.getTransactionAmount();

                if (result_code == 0) {
                    Toast.makeText(activity, "پرداخت با موفقیت انجام شد", Toast.LENGTH_LONG).show();

                    // 1001 records a direct payment with the seven-argument layout. 1002 and 1004
                    // register an invoice at a different endpoint. Any other code shows only the
                    // success toast and makes no server call.
                    if (requestCode == 1001) {
                        new WebRequestTask(activity, serverUrl).execute(
                                serverUrl,
                                "add_direct_payment",
                                savedUserId,
                                refNum,
                                resNum,
                                amount,
                                Status
                        );
                    } else if (requestCode == 1002 || requestCode == 1004) {
                        serverUrl = "https://pos-backend.example/mobile_app/register_invoice.php";
                        // 1002 sends "card" and 1004 sends "multi_card"; both use the
                        // five-argument layout that doInBackground's card branch reads, and the
                        // invoice data comes from stored preferences.
                        String paytype = (requestCode == 1002) ? "card" : "multi_card";
                        new WebRequestTask(activity, serverUrl).execute(
                                serverUrl,
                                paytype,
                                refNum,
                                resNum,
                                Status
                        );
                        // This is logged as soon as the task is started, before the server has
                        // replied.
                        Log.e("payment result " + requestCode + " : ", "Payment Success fully done");
                        try {
                            Toast.makeText(activity, "اطلاعات تراکنش به سرور ارسال شد", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e("PaymentHandler", "Error deleting data: " + e.getMessage(), e);
                            Toast.makeText(activity, "خطا در حذف اطلاعات: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A failure shows the mapped description and makes no server call; the log row
                    // above is still written.
                    Toast.makeText(activity, "خطا : " + error_description, Toast.LENGTH_LONG).show();
                    Status = String.valueOf(paymentResult.getResultCode());
                }
            }
        } catch (Exception e) {
            Log.e("PaymentHandler", "Error processing payment result: " + e.getMessage(), e);
            Toast.makeText(activity, "خطا در پردازش نتیجه پرداخت: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }


    /**
     * Maps five known codes to fixed messages. For example, 2001 matches its own case, while 999
     * or any unlisted code falls to the default message.
     */
    private static String getErrorDescription(int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case 181:
                errorMessage = "لغو توسط کاربر";
                break;
            case 1036:
                errorMessage = "اتصال ناموفق";
                break;
            case 2000:
                errorMessage = "خطای فرمت داده ورودی";
                break;
            case 2001:
                errorMessage = "خطای زمان، Timeout";
                break;
            case 1029:
                errorMessage = "ارسال ناموفق";
                break;
            default:
                errorMessage = "خطای نامشخص";
        }
        return errorMessage;
    }

    /**
     * Adds one row to the "log" table with columns timestamp, log_level, message and details. The
     * caller owns the open database and closes it.
     */
    public static void insertLog(SQLiteDatabase db, String logLevel, String message, String details) {
        ContentValues values = new ContentValues();
        values.put("timestamp", getCurrentTimestamp());
        values.put("log_level", logLevel);
        values.put("message", message);
        values.put("details", details);
        db.insert("log", null, values);
    }

    /**
     * Uses the device's local time and default locale; a new formatter is made on every call.
     */
    private static String getCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Writes one string under the given name in the "PaymentRequest" store; apply() saves it
     * asynchronously.
     */
    private static void saveDataToSharedPreferences(String name, Context mContext, String value) {
        SharedPreferences sharedPreferences;
        sharedPreferences = mContext.getSharedPreferences("PaymentRequest", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(name, value);
        editor.apply();
    }
}
