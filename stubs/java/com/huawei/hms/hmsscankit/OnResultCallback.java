// Stand-in for Huawei scan kit (com.huawei.hms:scan, not served by Maven Central): receives the
// codes a scanner view decoded.
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
