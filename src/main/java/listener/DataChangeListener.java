package listener;

/**
 * Document screens told when a document's row changes, is added, or goes (a failed transfer
 * included), by document id.
 */
public interface DataChangeListener {
    void onDataChanged(long id);

    void onDataInserted(long id);

    void onDataDeleted(long id);
}
