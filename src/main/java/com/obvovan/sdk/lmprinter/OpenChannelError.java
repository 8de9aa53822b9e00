package com.obvovan.sdk.lmprinter;

/**
 * How opening a channel to a printer ended.
 */
public class OpenChannelError {
    public enum ErrorCode {
        NoError,
        OpenStreamFailure,
        Timeout
    }

    private final ErrorCode code;

    public OpenChannelError(ErrorCode code) {
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
