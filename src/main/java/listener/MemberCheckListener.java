package listener;

import com.zallania.jalsatec.entity.UserInfo;

/**
 * A member ticked or unticked in a member list, and the start and end of a check run.
 */
public interface MemberCheckListener {
    void onMemberChecked(UserInfo member);

    void onMemberUnchecked(UserInfo member);

    void onCheckStarted();

    void onCheckFinished();
}
