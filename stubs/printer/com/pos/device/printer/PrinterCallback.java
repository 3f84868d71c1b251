/*
 * Stand-in for the POS terminal's printer SDK (com.pos.device.printer): the result callback of a
 * print job. Only the members the app calls.
 */
package com.pos.device.printer;

public interface PrinterCallback {
    void onResult(int result, PrintTask printTask);
}
