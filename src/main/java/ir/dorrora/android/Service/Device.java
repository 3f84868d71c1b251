/*
 * Drives the terminal printer through the POS printer SDK using a single shared instance that is
 * created on first use. directPrint fires onPrintStarted before it queues the task. The SDK
 * callback then maps result 0 to onPrintEnd and passes any other code on to onPrinterError.
 */
package ir.dorrora.android.Service;

import android.content.Context;
import android.graphics.Bitmap;

import com.pos.device.printer.PrintTask;
import com.pos.device.printer.Printer;
import com.pos.device.printer.PrinterCallback;

/**
 * The terminal's printer, reached through the POS printer SDK.
 */
public class Device {
    private static Device instance;
    private final Printer printer;

    private Device() {
        printer = Printer.getInstance();
    }

    /**
     * synchronized so that two first calls made at the same time still share one instance.
     */
    public static synchronized Device getInstance(Context context) {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    // Prints one bitmap and reports the result to the caller
    public void directPrint(Bitmap bitmap, IPosPrinterEvent event) {
        event.onPrintStarted();
        PrintTask task = new PrintTask();
        task.setPrintBitmap(bitmap);
        printer.startPrint(task, new PrinterCallback() {
            @Override
            public void onResult(int result, PrintTask printTask) {
                if (result == 0) {
                    event.onPrintEnd();
                } else {
                    event.onPrinterError(result);
                }
            }
        });
    }
}
