// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// a recording set up but not yet started.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class PendingRecording {
    private final OutputOptions outputOptions;
    private boolean audioEnabled;

    PendingRecording(OutputOptions outputOptions) {
        this.outputOptions = outputOptions;
    }

    public PendingRecording withAudioEnabled() {
        audioEnabled = true;
        return this;
    }

    public Recording start(Executor listenerExecutor, Consumer<VideoRecordEvent> listener) {
        return new Recording(outputOptions, listenerExecutor, listener);
    }
}
