package listener;

import com.zallania.jalsatec.entity.ReportBundle;

import java.util.List;

/**
 * Screens told of pushed news: the new items and the ids of the deleted ones.
 */
public interface NewsListener {
    void onNewsReceived(List<ReportBundle> news, List<String> deletedIds);
}
