package api;

import com.zallania.jalsatec.entity.TimestampedItem;

import java.util.List;

/**
 * Screens told when the server sends the service list again.
 */
public interface ServiceListRefreshListener {
    void onServiceListRefreshed(List<TimestampedItem> items);
}
