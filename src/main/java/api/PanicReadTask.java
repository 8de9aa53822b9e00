package api;

/**
 * A settings screen told that a setting changed, with the new mode.
 */
public interface PanicReadTask {
    void onSettingsChanged(String mode);
}
