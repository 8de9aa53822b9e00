/*
 * A final class with no members, so it holds no state and defines no behaviour.
 */
package com.zallania.jalsatec.activity.noticegroup;

public final class NoticeGroupHelper {
}
