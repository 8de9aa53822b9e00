package api;

/**
 * Screens that show the subscribed services (JNIMsgProxy.ACCEPTED_LISTENERS), told to request
 * the service list again from the given timestamp.
 */
public interface SubscribedListListener {
    void onServiceListRequested(long timeStamp);
}
