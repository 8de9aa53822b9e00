package api;

/**
 * Screens told of each reply to a group delete request, failures included.
 */
public interface GroupDeleteListener {
    void onServiceDeleted(int result, String groupId);
}
