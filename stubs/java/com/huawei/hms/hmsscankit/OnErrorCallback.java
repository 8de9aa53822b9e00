// Stand-in for Huawei scan kit (com.huawei.hms:scan, not served by Maven Central): told when the
// scanner view's camera fails.
package com.huawei.hms.hmsscankit;

public interface OnErrorCallback {
    int ERROR_NO_CAMERA = 1;

    void onError(int error);
}
