package api;

/**
 * Marks the screens that show the subscribed services (JNIMsgProxy.ACCEPTED_LISTENERS).
 */
public interface SubscribedListListener {
}
