package alert;

/**
 * Marks the screen registered in DeviceInfo.alertListener to follow the alarm's alerts.
 */
public interface AlertListener {
}
