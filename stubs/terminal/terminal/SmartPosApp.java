/*
 * Stand-in for the terminal's POS app (package "ir.dorrora.android.smartpos"), which can't be had
 * here: its ThirdPartyActivity answers a request by TransType (1: purchase of Amount, 7: balance)
 * with State 0, a new RefNum and the request's ResNum, and remembers each completed transaction;
 * its bound service ir.dorrora.android.Service.Proxy (proxy()) keeps what it is asked to print and
 * verifies transactions: 0 for one it completed with that RefNum and ResNum (1 when paperOut is
 * set), 2 for any other.
 */
package terminal;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ir.dorrora.android.Service.IProxy;

public class SmartPosApp {
    public static final String PACKAGE = "ir.dorrora.android.smartpos";
    public static final String PROXY = "ir.dorrora.android.Service.Proxy";
    public final List<String> transactions = new ArrayList<>();
    public final List<String> printedTexts = Collections.synchronizedList(new ArrayList<>());
    public final List<Bitmap> printedBitmaps = Collections.synchronizedList(new ArrayList<>());
    public boolean paperOut = false;
    private int refNum = 700000;

    public Intent answer(Intent request) {
        String resNum = request.getStringExtra("ResNum");
        Intent result = new Intent().putExtra("State", 0).putExtra("ResNum", resNum);
        int transType = request.getIntExtra("TransType", 0);
        if (transType == 1 || transType == 7) {
            refNum++;
            result.putExtra("RefNum", String.valueOf(refNum));
            transactions.add(refNum + "/" + resNum);
        }
        return result;
    }

    public IProxy.Stub proxy() {
        return new IProxy.Stub() {
            @Override
            public void PrintByString(String text) {
                printedTexts.add(text);
            }

            @Override
            public void PrintByBitmap(Bitmap bitmap) {
                printedBitmaps.add(bitmap);
            }

            @Override
            public int VerifyTransaction(int transType, String refNum, String resNum) {
                if (!transactions.contains(refNum + "/" + resNum)) {
                    return 2;
                }
                return paperOut ? 1 : 0;
            }
        };
    }
}
