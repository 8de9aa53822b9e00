package listener;

/**
 * Muster screens that follow the device's position: each new fix, with the beacon floor when the
 * server resolved one.
 */
public interface BeaconCallback {
    void onLocationUpdate(double latitude, double longitude, double accuracy, String floor);
}
