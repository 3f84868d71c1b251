/*
 * Serves as the entry screen. A launch with exit=true closes the whole task, a stored user row
 * goes straight to home, and otherwise the phone form sends a login request on a background task.
 * That task builds a GET URL, reads the response body as one string, and onPostExecute parses it
 * as a JSON array. A returned user is saved to the user table and to SharedPreferences before home
 * opens. myDataManager is opened in onCreate, shared with the task and closed in onDestroy.
 */
package ir.dorrora.android.Service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Launcher: opens home for a stored user, otherwise logs the seller in by phone number
public class MainActivity extends AppCompatActivity {
    private DataBase.MyDataManager myDataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // home's exit dialog closes the app through here
        if ("true".equals(getIntent().getStringExtra("exit"))) {
            finishAffinity();
            return;
        }

        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();

        Cursor usercursor = myDataManager.getuser();
        // Any row in user counts as logged in; the cursor is closed before the screen moves on.
        boolean loggedIn = usercursor.getCount() > 0;
        usercursor.close();
        if (loggedIn) {
            startActivity(new Intent(this, home.class));
            // finish() takes the launcher off the back stack, so pressing back from home does not
            // return to the login form.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        EditText phoneInput = findViewById(R.id.login_phone);
        Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                // An empty or whitespace-only phone sends nothing and shows nothing.
                if (phone.isEmpty()) {
                    return;
                }
                String serverUrl = "https://service.example/mobile_app/AppAPI.php";
                // The parameters are positional: URL, request name, then phone, matching
                // params[0], params[1] and params[2] in doInBackground.
                new WebRequestTask(MainActivity.this).execute(serverUrl, "login", phone);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myDataManager != null) {
            myDataManager.close();
        }
    }

    public class WebRequestTask extends AsyncTask<String, Void, String> {
        private final Context context;

        public WebRequestTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // appendQueryParameter percent-encodes each value, giving a URL ending in
                // ?request=login&phone=<digits>.
                Uri.Builder uriBuilder = Uri.parse(params[0]).buildUpon()
                        .appendQueryParameter("request", params[1])
                        .appendQueryParameter("phone", params[2]);
                return performNetworkOperation(uriBuilder.build().toString());
            } catch (IOException e) {
                e.printStackTrace();
                // A failure becomes an "Error: ..." string rather than an exception. That string
                // is not a JSON array, so onPostExecute's parse throws and the connectivity toast
                // is shown.
                return "Error: " + e.getMessage();
            }
        }

        private String performNetworkOperation(String urlString) throws IOException {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                // getInputStream throws an IOException for HTTP error statuses, which
                // doInBackground turns into the error string.
                InputStream in = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body is joined into one line.
                    response.append(line);
                }
                return response.toString();
            } finally {
                // Runs even when reading throws, so the connection is always released.
                urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Each element of the array is either an object with "error" or a user object with
                // "id"; an element with neither is skipped.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("error")) {
                        // Only the "No records found" error shows a toast, saying that no user
                        // with these details exists; any other error text shows nothing.
                        if (jsonObject.getString("error").equals("No records found"))
                            Toast.makeText(context, "کاربری با این مشخصات وجود ندارد", Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.has("id")) {
                        ContentValues values = new ContentValues();
                        values.put("userid", jsonObject.getInt("id"));
                        values.put("firstname", jsonObject.getString("first_name"));
                        values.put("lastname", jsonObject.getString("last_name"));
                        values.put("phone", jsonObject.getString("phone"));
                        values.put("number", jsonObject.getString("number"));
                        values.put("terminalnumber", jsonObject.getString("terminal_number"));
                        values.put("status", jsonObject.getString("status"));
                        values.put("ownername", jsonObject.getString("owner_name"));
                        values.put("ownerlastname", jsonObject.getString("owner_last_name"));
                        // This row is what makes the next launch skip the login form.
                        myDataManager.insertData("user", values);

                        SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", MODE_PRIVATE);
                        // The same id is also saved as a string under "userid" in the private
                        // UserInfo preferences.
                        sharedPreferences.edit().putString("userid", String.valueOf(jsonObject.getInt("id"))).apply();

                        startActivity(new Intent(context, home.class));
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached both for malformed JSON and for the error string from doInBackground;
                // the toast asks the user to check their internet connection.
                Toast.makeText(context, "وضعیت اینترنت را چک کنید", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
