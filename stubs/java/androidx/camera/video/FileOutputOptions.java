// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// a recording to a file.
package androidx.camera.video;

import java.io.File;

public class FileOutputOptions extends OutputOptions {
    private final File file;

    FileOutputOptions(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public static final class Builder {
        private final File file;

        public Builder(File file) {
            this.file = file;
        }

        public FileOutputOptions build() {
            return new FileOutputOptions(file);
        }
    }
}
