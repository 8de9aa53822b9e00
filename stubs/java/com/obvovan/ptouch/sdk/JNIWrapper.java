// Stand-in for the label printer SDK's native engine (its JNI library is not available): it
// answers the driver's JSON requests. It knows the printer models by name, and no model's
// print-speed or auto-power-off setting, so creating one of those settings answers Unsupported
// and logs why.
package com.obvovan.ptouch.sdk;

import com.obvovan.sdk.lmprinter.Log;
import com.obvovan.sdk.lmprinter.PrinterModel;

import org.json.JSONException;
import org.json.JSONObject;

public final class JNIWrapper {
    private JNIWrapper() {
    }

    /** The engine's number for a model name: 1 and up for the known models, 0 for others. */
    public static int getIDFromPrinterInfoModel(String modelName) {
        for (PrinterModel model : PrinterModel.values()) {
            if (model.getModelName().equals(modelName)) {
                return model.ordinal() + 1;
            }
        }
        return 0;
    }

    public static String createPrintSpeedJNI(String request) throws JSONException {
        return unsupported(request, "print speed");
    }

    public static String createAutoPowerOffTimeJNI(String request) throws JSONException {
        return unsupported(request, "auto power off time");
    }

    private static String unsupported(String request, String setting) throws JSONException {
        int model = new JSONObject(request).optInt("model", 0);
        String reason = model == 0 ? "Unknown printer model"
                : "The " + setting + " setting is not available for this printer model";
        Logging.send(Log.Level.Error, 1, reason, setting);
        return new JSONObject().put("errorCode", "Unsupported").toString();
    }
}
