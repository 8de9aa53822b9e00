package com.obvovan.sdk.lmprinter;

/**
 * Printer models the driver works with. The tree's printing names one model, the QL-820NWB label
 * printer (PrinterSearchTask looks for it by name).
 */
public enum PrinterModel {
    QL_820NWB("QL-820NWB");

    private final String modelName;

    PrinterModel(String modelName) {
        this.modelName = modelName;
    }

    /** The name the printer reports for itself. */
    public String getModelName() {
        return modelName;
    }
}
