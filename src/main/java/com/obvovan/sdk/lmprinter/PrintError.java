package com.obvovan.sdk.lmprinter;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a print job: NoError, or what stopped it, with the logs collected on the way.
 */
public class PrintError {
    public enum ErrorCode {
        NoError,
        FilepathURLError,
        ChannelErrorStreamStatusError,
        Canceled
    }

    private final ErrorCode code;
    private final String errorDescription;
    private final List<Log> allLogs;

    public PrintError(ErrorCode code, String errorDescription, List<Log> allLogs) {
        this.code = code;
        this.errorDescription = errorDescription;
        this.allLogs = new ArrayList<>(allLogs);
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public List<Log> getAllLogs() {
        return allLogs;
    }
}
