package listener;

import com.zallania.jalsatec.entity.UserInfo;

/**
 * A member ticked or unticked in a member list.
 */
public interface MemberCheckListener {
    void onMemberChecked(UserInfo member);

    void onMemberUnchecked(UserInfo member);
}
