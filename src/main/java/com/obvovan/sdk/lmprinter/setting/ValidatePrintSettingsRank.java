package com.obvovan.sdk.lmprinter.setting;

/**
 * How serious a print settings issue is: an error stops printing, a warning or notice does not.
 */
public enum ValidatePrintSettingsRank {
    Error,
    Warning,
    Notice
}
