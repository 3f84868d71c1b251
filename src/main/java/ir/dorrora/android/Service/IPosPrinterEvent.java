package ir.dorrora.android.Service;

// Callbacks of a print job sent through Device
public interface IPosPrinterEvent {
    void onPrintStarted();

    void onPrinterError(int error);

    void onPrintEnd();
}
