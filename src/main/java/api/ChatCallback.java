package api;

/**
 * Screens that show the sender's position: a new location fix, and the location provider or
 * network going off (0) or on (1).
 */
public interface ChatCallback {
    void onLocationUpdate(double latitude, double longitude, double accuracy, String floor, String name);

    void onProviderStatus(int status);
}
