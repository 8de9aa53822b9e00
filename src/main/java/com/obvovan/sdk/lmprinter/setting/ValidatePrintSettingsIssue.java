package com.obvovan.sdk.lmprinter.setting;

/**
 * One problem found in print settings: its rank and what is wrong.
 */
public final class ValidatePrintSettingsIssue {
    private final ValidatePrintSettingsRank rank;
    private final String message;

    ValidatePrintSettingsIssue(ValidatePrintSettingsRank rank, String message) {
        this.rank = rank;
        this.message = message;
    }

    public ValidatePrintSettingsRank getRank() {
        return rank;
    }

    /** "[Error] message" and a newline, as the report lists it. */
    public String description() {
        return "[" + rank + "] " + message + "\n";
    }
}
