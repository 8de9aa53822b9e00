package printer;

import android.hardware.usb.UsbDevice;

/**
 * The web page's printer request, carried on once the user allowed the USB printer: print the
 * label, or only connect.
 */
public interface PrinterPermissionCallback {
    void printWithDevice(String callBackID, String printerJson, UsbDevice device);

    void connectDevice(String callBackID, UsbDevice device);
}
