package listener;

import model.CheckInEvent;

/**
 * Check-in screens told when their group is updated and when a member's check-in arrives.
 */
public interface GroupEventListener {
    void onGroupUpdated(long groupId);

    void onCheckInEvent(CheckInEvent event);
}
