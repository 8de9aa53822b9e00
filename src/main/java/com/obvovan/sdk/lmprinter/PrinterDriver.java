/*
 * Exposes the operations of a PrinterService through a thin facade. Every method forwards its
 * arguments to the held service and returns the service's result unchanged, adding no state,
 * checks or error handling of its own. The only work done here is turning String arrays into lists
 * for the multi-file overloads. The constructor and openChannel have package access, so only code
 * in this package can create a driver or open its channel. Outside callers get closing, cancelling
 * and all print, query and transfer calls.
 */
package com.obvovan.sdk.lmprinter;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.BatteryInfo;
import com.obvovan.ptouch.sdk.PtouchDeviceDependedDataHeader;
import com.obvovan.ptouch.sdk.PtouchTemplateInfo;
import com.obvovan.ptouch.sdk.RemoveTemplate;
import com.obvovan.sdk.lmprinter.setting.ITemplatePrintSettings;
import com.obvovan.sdk.lmprinter.setting.PrintSettings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function0;

public class PrinterDriver {
    /**
     * This is the single collaborator. It is assigned once in the constructor and never replaced
     * here, though it is not final.
     */
    private PrinterService printerService;

    /**
     * There is no null check. A null service is accepted and fails with a NullPointerException
     * only when a method is first called.
     */
    PrinterDriver(PrinterService printerService) {
        this.printerService = printerService;
    }

    public void cancelPrinting() {
         this.printerService.cancel();
    }

    public void closeChannel() {
         this.printerService.endCommunication();
    }

    public GetStatusResult getPrinterStatus() {
        return this.printerService.getStatus();
    }

    /**
     * Returns the boxed Boolean straight from startCommunication, so whatever that call yields,
     * null included, reaches the caller unchanged.
     */
    Boolean openChannel() {
        return this.printerService.startCommunication();
    }

    public PrintError printImage(String fileName, PrintSettings printSettings) {
        return this.printerService.printImage(fileName, printSettings);
    }

    /**
     * Arrays.asList gives a fixed-size list view backed by fileNames, not a copy. Changes made to
     * the array while the service reads the list would show in it.
     */
    public PrintError printImage(String[] fileNames, PrintSettings printSettings) {
        return this.printerService.printImage(Arrays.asList(fileNames), printSettings);
    }

    /**
     * The Function0 suppliers are handed over uninvoked. This method creates no bitmaps itself, so
     * an image exists only if and when the service calls its supplier.
     */
    public PrintError printImageWithClosures(List<Function0<Bitmap>> bitmaps, PrintSettings printSettings) {
        return this.printerService.printImageWithClosures(bitmaps, printSettings);
    }

    public PrintError printImage(Bitmap bitmap, PrintSettings printSettings) {
        return this.printerService.printImage(bitmap, printSettings);
    }

    public PrintError printPDF(String pdfFilePath, PrintSettings printSettings) {
        return this.printerService.printPDF(pdfFilePath, printSettings);
    }

    public PrintError printPDF(String[] pdfFilePaths, PrintSettings printSettings) {
        return this.printerService.printPDF(Arrays.asList(pdfFilePaths), printSettings);
    }

    /**
     * Unlike the array overload above, this one prints selected pages of a single file. The pages
     * array is passed through as is, with no range or duplicate checks here.
     */
    public PrintError printPDF(String filePath, int[] pages, PrintSettings printSettings) {
        return this.printerService.printPDF(filePath, pages, printSettings);
    }

    /**
     * The key and replaceList are forwarded without validation, so an empty or null list reaches
     * the service as given.
     */
    public PrintError printTemplate(Integer key, ITemplatePrintSettings printSettings, ArrayList<TemplateObjectReplacer> replaceList) {
        return this.printerService.printTemplate(key, printSettings, replaceList);
    }

    public RemoveTemplate.Result removeTemplateWithKeys(List<Integer> list) {
        return this.printerService.removeTemplateWithKeys(list);
    }

    public RequestPrinterInfoResult<BatteryInfo> requestBatteryInfo() {
        return this.printerService.requestBatteryInfo();
    }

    public RequestPrinterInfoResult<String> requestBluetoothFirmVersion() {
        return this.printerService.requestBluetoothFirmVersion();
    }

    public RequestPrinterInfoResult<Integer> requestInternalModelFlag() {
        return this.printerService.requestInternalModelFlag();
    }

    public RequestPrinterInfoResult<Integer> requestIsBootMode() {
        return this.printerService.requestIsBootMode();
    }

    public RequestPrinterInfoResult<String> requestMainFirmVersion() {
        return this.printerService.requestMainFirmVersion();
    }

    public RequestPrinterInfoResult<String> requestMediaVersion() {
        return this.printerService.requestMediaVersion();
    }

    public PrinterConfigRequestResult requestPrinterConfig(PrinterConfigRequestOrder order) {
        return this.printerService.requestPrinterConfig(order);
    }

    public RequestPrinterInfoResult<ArrayList<PtouchTemplateInfo>> requestTemplateInfoList() {
        return this.printerService.requestTemplateInfoList();
    }

    public RequestPrinterInfoResult<ArrayList<PtouchDeviceDependedDataHeader>> requestPtouchDeviceDependedDataHeaderList() {
        return this.printerService.requestPtouchDeviceDependedDataHeaderList();
    }

    public RequestPrinterInfoResult<String> requestSerialNumber() {
        return this.printerService.requestSerialNumber();
    }

    public RequestPrinterInfoResult<String> requestSystemReport() {
        return this.printerService.requestSystemReport();
    }

    /**
     * Still forwarded although deprecated. The array overload below converts with Arrays.asList,
     * as the image and PDF overloads do.
     */
    @Deprecated
    public PrintError sendPRNFile(String fileName) {
        return this.printerService.sendPRNFile(fileName);
    }

    @Deprecated
    public PrintError sendPRNFile(String[] fileNames) {
        return this.printerService.sendPRNFile(Arrays.asList(fileNames));
    }

    @Deprecated
    public PrintError sendRawData(byte[] data) {
        return this.printerService.sendRawData(data);
    }

    /**
     * The callback's type parameter matches how each transfer identifies its items: Integer for
     * these in-memory buffers and String for the file-path transfers below.
     */
    public Transfer.Result<Integer> transferBinaryData(List<ByteBuffer> buffers, TransferProgressCallback<Integer> callback) {
        return this.printerService.transferBinaryData(buffers, callback);
    }

    public Transfer.Result<String> transferBinaryFiles(List<String> fileNames, TransferProgressCallback<String> callback) {
        return this.printerService.transferBinaryFiles(fileNames, callback);
    }

    public Transfer.Result<String> transferDatabaseFiles(List<String> databaseFilePaths, TransferProgressCallback<String> callback) {
        return this.printerService.transferDatabaseFiles(databaseFilePaths, callback);
    }

    public Transfer.Result<String> transferFirmwareFiles(List<String> firmwareFilePaths, TransferProgressCallback<String> callback) {
        return this.printerService.transferFirmwareFiles(firmwareFilePaths, callback);
    }

    public Transfer.Result<String> transferTemplateFiles(List<String> fileNames, TransferProgressCallback<String> callback) {
        return this.printerService.transferTemplateFiles(fileNames, callback);
    }

    public PrinterConfigUpdateResult updatePrinterConfig(PrinterConfigUpdateOrder order) {
        return this.printerService.updatePrinterConfig(order);
    }

    /**
     * Receives one transfer item, typed Integer or String by the calling method, together with an
     * int progress value. The driver only passes the callback along, so when and how often it
     * fires is decided by the service.
     */
    public interface TransferProgressCallback<T> {
        void onProgress(T result, int progress);
    }
}
