// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// a running recording. With no sensor no frame is ever written, so stopping it ends with
// ERROR_NO_VALID_DATA, as a recorder does when it got no data.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class Recording {
    private final OutputOptions outputOptions;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean stopped;

    Recording(OutputOptions outputOptions, Executor executor,
            Consumer<VideoRecordEvent> listener) {
        this.outputOptions = outputOptions;
        this.executor = executor;
        this.listener = listener;
        post(new VideoRecordEvent.Start(outputOptions));
    }

    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        post(new VideoRecordEvent.Finalize(outputOptions,
                VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA));
    }

    private void post(final VideoRecordEvent event) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.accept(event);
            }
        });
    }
}
