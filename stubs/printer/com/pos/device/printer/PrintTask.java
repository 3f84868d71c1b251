/*
 * Stand-in for the POS terminal's printer SDK (com.pos.device.printer): one print job holding the
 * bitmap to print. Only the members the app calls.
 */
package com.pos.device.printer;

import android.graphics.Bitmap;

public class PrintTask {
    private Bitmap bitmap;

    public PrintTask() {
    }

    public void setPrintBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getPrintBitmap() {
        return bitmap;
    }
}
