// Stand-in for CameraX (androidx.camera, not served by Maven Central). The camera is a device:
// the qualities a recorder may use, in order of preference.
package androidx.camera.video;

import java.util.ArrayList;
import java.util.List;

public class QualitySelector {
    private final List<Quality> qualities;
    private final FallbackStrategy fallbackStrategy;

    private QualitySelector(List<Quality> qualities, FallbackStrategy fallbackStrategy) {
        this.qualities = qualities;
        this.fallbackStrategy = fallbackStrategy;
    }

    public static QualitySelector fromOrderedList(List<Quality> qualities,
            FallbackStrategy fallbackStrategy) {
        if (qualities.isEmpty()) {
            throw new IllegalArgumentException("qualities cannot be empty");
        }
        return new QualitySelector(new ArrayList<>(qualities), fallbackStrategy);
    }

    @Override
    public String toString() {
        return "QualitySelector{qualities=" + qualities + ", fallbackStrategy=" + fallbackStrategy
                + "}";
    }
}
