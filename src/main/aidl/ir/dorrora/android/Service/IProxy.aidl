package ir.dorrora.android.Service;

import android.graphics.Bitmap;

// Proxy service of the terminal's POS app: prints on its printer and verifies its transactions
interface IProxy {
    void PrintByString(String text);
    void PrintByBitmap(in Bitmap bitmap);
    int VerifyTransaction(int transType, String refNum, String resNum);
}
