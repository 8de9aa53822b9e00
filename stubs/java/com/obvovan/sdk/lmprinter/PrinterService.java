// Stand-in for the label printer SDK's printer connection (device side). Only a Bluetooth printer
// the adapter has bonded, or a USB printer the device lists and the user allowed, can be reached:
// its channel opens, its status names the model its device name holds with a black-ink 60 x 86 mm
// die-cut label loaded, and a printed image is kept with its settings in `printed`. Every other job
// or request answers that the printer could not be reached (after checking the files it is given
// exist).
package com.obvovan.sdk.lmprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Pair;

import com.obvovan.ptouch.sdk.BatteryInfo;
import com.obvovan.ptouch.sdk.LabelInfo;
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public class PrinterService {
    private static final String NOT_CONNECTED = "The printer could not be reached";
    /** What the reached printers were given to print: each image with its settings. */
    public static final List<Pair<Bitmap, PrintSettings>> printed = Collections.synchronizedList(new ArrayList<>());
    private final Channel channel;
    private boolean open;

    PrinterService(Channel channel) {
        this.channel = channel;
    }

    @SuppressWarnings("MissingPermission")
    Boolean startCommunication() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (channel.getChannelType() == Channel.ChannelType.Bluetooth && adapter != null) {
            try {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    open |= device.getAddress().equals(channel.getChannelInfo());
                }
            } catch (SecurityException e) {
                open = false;
            }
        }
        UsbManager usb = PrinterSearcher.usbManager;
        if (channel.getChannelType() == Channel.ChannelType.USB && usb != null) {
            UsbDevice device = usb.getDeviceList().get(channel.getChannelInfo());
            open = device != null && usb.hasPermission(device);
        }
        return open;
    }

    void endCommunication() {
        open = false;
    }

    void cancel() {
    }

    private List<Log> logs(String where, String description) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        return Collections.singletonList(new Log(time, Log.Level.Error, description, 1, where,
                channel.getChannelInfo()));
    }

    private PrintError notConnected(String where) {
        return new PrintError(PrintError.ErrorCode.ChannelErrorStreamStatusError, NOT_CONNECTED,
                logs(where, NOT_CONNECTED));
    }

    private PrintError checkFiles(String where, List<String> paths) {
        for (String path : paths) {
            if (path == null || !new File(path).isFile()) {
                String description = "No such file: " + path;
                return new PrintError(PrintError.ErrorCode.FilepathURLError, description,
                        logs(where, description));
            }
        }
        return notConnected(where);
    }

    GetStatusResult getStatus() {
        if (!open) {
            return new GetStatusResult(notConnected("getStatus"), null);
        }
        String name = channel.getExtraInfo().get(Channel.ExtraInfoKey.ModelName);
        PrinterModel model = null;
        for (PrinterModel known : PrinterModel.values()) {
            if (name != null && name.toUpperCase(Locale.US).contains(known.getModelName())) {
                model = known;
            }
        }
        MediaInfo media = new MediaInfo();
        media.inkColor = MediaInfo.InkColor.Black;
        media.backgroundColor = MediaInfo.BackgroundColor.White;
        media.mediaType = MediaInfo.MediaType.QLDieCutLable;
        media.QLLabelSize_raw = LabelInfo.QL1115.W60H86.getId();
        media.width_mm = 60;
        media.height_mm = 86;
        return new GetStatusResult(new PrintError(PrintError.ErrorCode.NoError, "", Collections.emptyList()),
                new PrinterStatus(model, media));
    }

    PrintError printImage(String fileName, PrintSettings printSettings) {
        return checkFiles("printImage", Collections.singletonList(fileName));
    }

    PrintError printImage(List<String> fileNames, PrintSettings printSettings) {
        return checkFiles("printImage", fileNames);
    }

    PrintError printImageWithClosures(List<Function0<Bitmap>> bitmaps, PrintSettings printSettings) {
        return notConnected("printImageWithClosures");
    }

    PrintError printImage(Bitmap bitmap, PrintSettings printSettings) {
        if (!open) {
            return notConnected("printImage");
        }
        printed.add(Pair.create(bitmap, printSettings));
        return new PrintError(PrintError.ErrorCode.NoError, "", Collections.emptyList());
    }

    PrintError printPDF(String pdfFilePath, PrintSettings printSettings) {
        return checkFiles("printPDF", Collections.singletonList(pdfFilePath));
    }

    PrintError printPDF(List<String> pdfFilePaths, PrintSettings printSettings) {
        return checkFiles("printPDF", pdfFilePaths);
    }

    PrintError printPDF(String filePath, int[] pages, PrintSettings printSettings) {
        return checkFiles("printPDF", Collections.singletonList(filePath));
    }

    PrintError printTemplate(Integer key, ITemplatePrintSettings printSettings,
            ArrayList<TemplateObjectReplacer> replaceList) {
        return notConnected("printTemplate");
    }

    PrintError sendPRNFile(String fileName) {
        return checkFiles("sendPRNFile", Collections.singletonList(fileName));
    }

    PrintError sendPRNFile(List<String> fileNames) {
        return checkFiles("sendPRNFile", fileNames);
    }

    PrintError sendRawData(byte[] data) {
        return notConnected("sendRawData");
    }

    RemoveTemplate.Result removeTemplateWithKeys(List<Integer> keys) {
        Map<Integer, RemoveTemplate.ErrorCode> details = new LinkedHashMap<>();
        for (Integer key : keys) {
            details.put(key, RemoveTemplate.ErrorCode.ConnectionFailed);
        }
        return new RemoveTemplate.Result(details, RemoveTemplate.SummaryErrorCode.AllFailed,
                logs("removeTemplateWithKeys", NOT_CONNECTED));
    }

    private <T> RequestPrinterInfoResult<T> noInfo(String where) {
        return new RequestPrinterInfoResult<>(null, new RequestPrinterInfoError(
                RequestPrinterInfoErrorCode.CommunicationFailed, logs(where, NOT_CONNECTED),
                NOT_CONNECTED));
    }

    RequestPrinterInfoResult<BatteryInfo> requestBatteryInfo() {
        return noInfo("requestBatteryInfo");
    }

    RequestPrinterInfoResult<String> requestBluetoothFirmVersion() {
        return noInfo("requestBluetoothFirmVersion");
    }

    RequestPrinterInfoResult<Integer> requestInternalModelFlag() {
        return noInfo("requestInternalModelFlag");
    }

    RequestPrinterInfoResult<Integer> requestIsBootMode() {
        return noInfo("requestIsBootMode");
    }

    RequestPrinterInfoResult<String> requestMainFirmVersion() {
        return noInfo("requestMainFirmVersion");
    }

    RequestPrinterInfoResult<String> requestMediaVersion() {
        return noInfo("requestMediaVersion");
    }

    RequestPrinterInfoResult<ArrayList<PtouchTemplateInfo>> requestTemplateInfoList() {
        return noInfo("requestTemplateInfoList");
    }

    RequestPrinterInfoResult<ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList() {
        return noInfo("requestPtouchDeviceDependedDataHeaderList");
    }

    RequestPrinterInfoResult<String> requestSerialNumber() {
        return noInfo("requestSerialNumber");
    }

    RequestPrinterInfoResult<String> requestSystemReport() {
        return noInfo("requestSystemReport");
    }

    PrinterConfigRequestResult requestPrinterConfig(PrinterConfigRequestOrder order) {
        return new PrinterConfigRequestResult(PrinterConfigRequestResult.Code.CommunicationFailed,
                logs("requestPrinterConfig", NOT_CONNECTED));
    }

    PrinterConfigUpdateResult updatePrinterConfig(PrinterConfigUpdateOrder order) {
        return new PrinterConfigUpdateResult(PrinterConfigUpdateResult.Code.CommunicationFailed,
                logs("updatePrinterConfig", NOT_CONNECTED));
    }

    Transfer.Result<Integer> transferBinaryData(List<ByteBuffer> buffers,
            PrinterDriver.TransferProgressCallback<Integer> callback) {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < buffers.size(); i++) {
            indexes.add(i);
        }
        return failedTransfer(indexes, "transferBinaryData");
    }

    Transfer.Result<String> transferBinaryFiles(List<String> fileNames,
            PrinterDriver.TransferProgressCallback<String> callback) {
        return failedTransfer(fileNames, "transferBinaryFiles");
    }

    Transfer.Result<String> transferDatabaseFiles(List<String> paths,
            PrinterDriver.TransferProgressCallback<String> callback) {
        return failedTransfer(paths, "transferDatabaseFiles");
    }

    Transfer.Result<String> transferFirmwareFiles(List<String> paths,
            PrinterDriver.TransferProgressCallback<String> callback) {
        return failedTransfer(paths, "transferFirmwareFiles");
    }

    Transfer.Result<String> transferTemplateFiles(List<String> fileNames,
            PrinterDriver.TransferProgressCallback<String> callback) {
        return failedTransfer(fileNames, "transferTemplateFiles");
    }

    private <T> Transfer.Result<T> failedTransfer(List<T> items, String where) {
        return new Transfer.Result<>(Transfer.SummaryErrorCode.AllFailed, items,
                Transfer.ErrorCode.ConnectionFailed, logs(where, NOT_CONNECTED));
    }
}
