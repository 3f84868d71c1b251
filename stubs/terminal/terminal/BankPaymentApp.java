/*
 * Stand-in for the terminal's bank payment app (action "com.bpmellat.merchant"), which can't be
 * had here. It reads the PaymentData JSON of the request and answers as that app does, with a
 * PaymentResult JSON (the harness hands it back with RESULT_OK) for the requested amount and
 * session, a new reference and retrieval number, a masked card and the terminal id. With
 * reasonCode set (181: cancelled by the user, 1036, 2000, ...) it answers that code instead.
 */
package terminal;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BankPaymentApp {
    public static final String ACTION = "com.bpmellat.merchant";
    public int reasonCode = 0;
    public final List<JSONObject> requests = new ArrayList<>();
    private int retrievalNumber = 500000;

    public Intent answer(Intent request) throws JSONException {
        JSONObject data = new JSONObject(request.getStringExtra("PaymentData"));
        requests.add(data);
        retrievalNumber++;
        JSONObject result = new JSONObject();
        result.put("versionName", data.getString("versionName"));
        result.put("sessionId", data.getString("sessionId"));
        result.put("applicationId", data.getInt("applicationId"));
        result.put("transactionAmount", String.valueOf(data.getLong("totalAmount")));
        result.put("resultCode", reasonCode);
        result.put("resultDescription", reasonCode == 0 ? "successful" : "failed");
        result.put("retrievalReferencedNumber", retrievalNumber);
        result.put("referenceID", "REF" + retrievalNumber);
        result.put("maskedCardNumber", "603799******1234");
        result.put("terminalID", "T-1001");
        return new Intent().putExtra("PaymentResult", result.toString());
    }
}
