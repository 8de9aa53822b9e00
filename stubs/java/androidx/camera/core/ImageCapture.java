// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// the photo use case. With no sensor to read, a photo is the frame a covered lens gives: an
// all-black JPEG of the target resolution (640x480 when none), turned to the target rotation,
// written to the output file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAMERA_CLOSED = 3;

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class OutputFileResults {
        private final android.net.Uri savedUri;

        OutputFileResults(android.net.Uri savedUri) {
            this.savedUri = savedUri;
        }

        public android.net.Uri getSavedUri() {
            return savedUri;
        }
    }

    private final int captureMode;
    private final Size targetResolution;
    private int targetRotation = Surface.ROTATION_0;

    ImageCapture(int captureMode, Size targetResolution) {
        this.captureMode = captureMode;
        this.targetResolution = targetResolution;
    }

    public void setTargetRotation(int rotation) {
        this.targetRotation = rotation;
    }

    public void takePicture(final OutputFileOptions options, Executor executor,
            final OnImageSavedCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (getCamera() == null) {
                    callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED,
                            "Not bound to a valid Camera", null));
                    return;
                }
                int width = targetResolution != null && targetResolution.getWidth() > 0
                        ? targetResolution.getWidth() : 640;
                int height = targetResolution != null && targetResolution.getHeight() > 0
                        ? targetResolution.getHeight() : 480;
                if (targetRotation == Surface.ROTATION_90
                        || targetRotation == Surface.ROTATION_270) {
                    int swap = width;
                    width = height;
                    height = swap;
                }
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.BLACK);
                try (OutputStream out = new FileOutputStream(options.file)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    callback.onError(new ImageCaptureException(ERROR_FILE_IO,
                            "Failed to write the image", e));
                    return;
                } finally {
                    frame.recycle();
                }
                callback.onImageSaved(new OutputFileResults(android.net.Uri.fromFile(options.file)));
            }
        });
    }

    public static final class Builder {
        private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;
        private Size targetResolution;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(captureMode, targetResolution);
        }
    }
}
