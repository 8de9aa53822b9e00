// Stand-in for Huawei scan kit (com.huawei.hms:scan, not served by Maven Central): the camera scan
// view. The camera is a device: this view follows the activity's lifecycle, and on start, having
// no camera to read, it reports ERROR_NO_CAMERA to the error callback; no code is ever decoded.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

public class RemoteView extends FrameLayout {
    private final Rect boundingBox;
    private final boolean continuouslyScan;
    private final int formats;
    private OnResultCallback resultCallback;
    private OnErrorCallback errorCallback;
    private boolean started;

    RemoteView(Activity context, Rect boundingBox, boolean continuouslyScan, int formats) {
        super(context);
        this.boundingBox = boundingBox;
        this.continuouslyScan = continuouslyScan;
        this.formats = formats;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        this.errorCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        started = true;
        if (errorCallback != null) {
            errorCallback.onError(OnErrorCallback.ERROR_NO_CAMERA);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        resultCallback = null;
        errorCallback = null;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private boolean continuouslyScan;
        private int formats;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect rect) {
            this.boundingBox = rect;
            return this;
        }

        public Builder setIsCustomView(boolean customView) {
            return this;
        }

        public Builder setContinuouslyScan(boolean continuouslyScan) {
            this.continuouslyScan = continuouslyScan;
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            this.formats = format;
            for (int f : formats) {
                this.formats |= f;
            }
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, continuouslyScan, formats);
        }
    }
}
