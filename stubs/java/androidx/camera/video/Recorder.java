// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// the video output a VideoCapture writes through.
package androidx.camera.video;

import android.content.Context;

import java.util.concurrent.Executor;

public final class Recorder {
    private final Executor executor;
    private final QualitySelector qualitySelector;

    Recorder(Executor executor, QualitySelector qualitySelector) {
        this.executor = executor;
        this.qualitySelector = qualitySelector;
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions outputOptions) {
        return new PendingRecording(outputOptions);
    }

    public static final class Builder {
        private Executor executor;
        private QualitySelector qualitySelector;

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setQualitySelector(QualitySelector qualitySelector) {
            this.qualitySelector = qualitySelector;
            return this;
        }

        public Recorder build() {
            return new Recorder(executor, qualitySelector);
        }
    }
}
