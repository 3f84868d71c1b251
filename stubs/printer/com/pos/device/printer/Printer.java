/*
 * Stand-in for the POS terminal's printer SDK (com.pos.device.printer). There is no printer here:
 * each job's bitmap is saved as print-NNNN.png in the folder named by the system property
 * "pos.printer.dir" (default: <java.io.tmpdir>/pos-printer), and the callback gets 0 on success,
 * or -1 when the job has no bitmap or the file can't be written.
 */
package com.pos.device.printer;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Printer {
    private static Printer instance;

    public static synchronized Printer getInstance() {
        if (instance == null) {
            instance = new Printer();
        }
        return instance;
    }

    public static File outputDir() {
        return new File(System.getProperty("pos.printer.dir",
                new File(System.getProperty("java.io.tmpdir"), "pos-printer").getPath()));
    }

    public void startPrint(PrintTask task, PrinterCallback callback) {
        int result = -1;
        Bitmap bitmap = task.getPrintBitmap();
        if (bitmap != null) {
            File dir = outputDir();
            dir.mkdirs();
            String[] done = dir.list();
            File page = new File(dir, String.format("print-%04d.png", done == null ? 1 : done.length + 1));
            try (FileOutputStream out = new FileOutputStream(page)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                result = 0;
            } catch (IOException e) {
                result = -1;
            }
        }
        callback.onResult(result, task);
    }
}
