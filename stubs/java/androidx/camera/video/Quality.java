// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// a video quality.
package androidx.camera.video;

public class Quality {
    public static final Quality SD = new Quality("SD");
    public static final Quality HD = new Quality("HD");
    public static final Quality FHD = new Quality("FHD");

    private final String name;

    private Quality(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
