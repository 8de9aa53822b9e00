// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// which quality to take when none asked for is offered.
package androidx.camera.video;

public class FallbackStrategy {
    private final Quality quality;

    private FallbackStrategy(Quality quality) {
        this.quality = quality;
    }

    public static FallbackStrategy lowerQualityOrHigherThan(Quality quality) {
        return new FallbackStrategy(quality);
    }

    @Override
    public String toString() {
        return "lowerQualityOrHigherThan(" + quality + ")";
    }
}
