// Stand-in for the label printer SDK's printer search (device side): it looks for printers the
// device can see. USB: attached devices of the printer class, with their product name as the model
// name (the device's UsbManager is kept to open them); Bluetooth: paired devices, with their name as
// the model name; network: no discovery is done here, so none are found.
package com.obvovan.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class PrinterSearcher {
    private PrinterSearcher() {
    }

    /** The UsbManager of the device the last USB search looked at: a USB channel opens through it. */
    static UsbManager usbManager;

    public static PrinterSearchResult startUSBSearch(Context context) {
        List<Channel> channels = new ArrayList<>();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        PrinterSearcher.usbManager = usbManager;
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        Map<Channel.ExtraInfoKey, String> info = new EnumMap<>(Channel.ExtraInfoKey.class);
                        if (device.getProductName() != null) {
                            info.put(Channel.ExtraInfoKey.ModelName, device.getProductName());
                        }
                        channels.add(new Channel(Channel.ChannelType.USB, device.getDeviceName(), info));
                        break;
                    }
                }
            }
        }
        return new PrinterSearchResult(channels,
                new PrinterSearchError(PrinterSearchError.ErrorCode.NoError));
    }

    public static PrinterSearchResult startNetworkSearch(Context context,
            NetworkSearchOption option, Consumer<Channel> callback) {
        return new PrinterSearchResult(Collections.emptyList(),
                new PrinterSearchError(PrinterSearchError.ErrorCode.NoError));
    }

    @SuppressWarnings("MissingPermission")
    public static PrinterSearchResult startBluetoothSearch(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return new PrinterSearchResult(Collections.emptyList(),
                    new PrinterSearchError(PrinterSearchError.ErrorCode.UnsupportedBluetooth));
        }
        if (!adapter.isEnabled()) {
            return new PrinterSearchResult(Collections.emptyList(),
                    new PrinterSearchError(PrinterSearchError.ErrorCode.InterfaceInactive));
        }
        List<Channel> channels = new ArrayList<>();
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                Map<Channel.ExtraInfoKey, String> info = new EnumMap<>(Channel.ExtraInfoKey.class);
                if (device.getName() != null) {
                    info.put(Channel.ExtraInfoKey.ModelName, device.getName());
                }
                channels.add(new Channel(Channel.ChannelType.Bluetooth, device.getAddress(), info));
            }
        } catch (SecurityException e) {
            return new PrinterSearchResult(channels,
                    new PrinterSearchError(PrinterSearchError.ErrorCode.PermissionDenied));
        }
        return new PrinterSearchResult(channels,
                new PrinterSearchError(PrinterSearchError.ErrorCode.NoError));
    }
}
