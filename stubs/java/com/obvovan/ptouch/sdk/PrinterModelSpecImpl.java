// Stand-in for the label printer SDK's model table (engine side; the native library is not
// available): each model's static spec as JSON. It holds what the driver reads: the series code
// (0x34 for the QL label printers), the resolution, and the media the model takes (the numbers of
// the media table stand-in, LabelInfo).
package com.obvovan.ptouch.sdk;

import com.obvovan.sdk.lmprinter.PrinterModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrinterModelSpecImpl {
    private static final int SERIES_QL = 0x34;

    private PrinterModelSpecImpl() {
    }

    /** The spec of the model with that name; an unknown name gives an empty spec. */
    public static String getPrintSpecStaticSpec(String modelName) throws JSONException {
        JSONObject spec = new JSONObject();
        if (PrinterModel.QL_820NWB.getModelName().equals(modelName)) {
            JSONArray papers = new JSONArray();
            for (LabelInfo.QL1115 paper : LabelInfo.QL1115.values()) {
                if (paper != LabelInfo.QL1115.UNSUPPORT) {
                    papers.put(paper.getId());
                }
            }
            for (LabelInfo.QL700 paper : LabelInfo.QL700.values()) {
                if (paper != LabelInfo.QL700.UNSUPPORT) {
                    papers.put(paper.getId());
                }
            }
            spec.put("ModelSpecLegacySeriesCode", SERIES_QL);
            spec.put("ModelSpecLegacyXdpi", 300.0);
            spec.put("ModelSpecLegacyYdpi", 300.0);
            spec.put("SupportedLegacyPaperIDListKey", papers);
        }
        return spec.toString();
    }
}
