package api;

import com.zallania.jalsatec.entity.Notice;

/**
 * Screens that follow group operations and join applications: a group was removed, edited or
 * changed state; an application arrived; the user accepted or rejected one.
 */
public interface ApplyActionListener {
    void onGroupOperated(long groupId, byte operateType);

    void onJoinApplyReceived(Notice notice);

    void onAccept(Notice notice);

    void onReject(Notice notice);
}
