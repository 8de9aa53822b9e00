// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// the events of a recording: start, pause, resume and the final one with its error code.
package androidx.camera.video;

public abstract class VideoRecordEvent {
    private final OutputOptions outputOptions;

    VideoRecordEvent(OutputOptions outputOptions) {
        this.outputOptions = outputOptions;
    }

    public OutputOptions getOutputOptions() {
        return outputOptions;
    }

    public static final class Start extends VideoRecordEvent {
        Start(OutputOptions outputOptions) {
            super(outputOptions);
        }
    }

    public static final class Pause extends VideoRecordEvent {
        Pause(OutputOptions outputOptions) {
            super(outputOptions);
        }
    }

    public static final class Resume extends VideoRecordEvent {
        Resume(OutputOptions outputOptions) {
            super(outputOptions);
        }
    }

    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;
        public static final int ERROR_NO_VALID_DATA = 8;

        private final int error;

        Finalize(OutputOptions outputOptions, int error) {
            super(outputOptions);
            this.error = error;
        }

        public int getError() {
            return error;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }
    }
}
