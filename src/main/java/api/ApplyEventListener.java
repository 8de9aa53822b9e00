package api;

import com.zallania.jalsatec.entity.Notice;

import java.util.List;

/**
 * Screens that follow the application list and the members removed from a group.
 */
public interface ApplyEventListener {
    void onApplyListReceived(List<Notice> notices);

    void onMembersRemoved(List<Long> userIds, long groupId);
}
