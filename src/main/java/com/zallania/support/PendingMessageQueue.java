/*
 * Static holder for a shared, synchronized Vector of conversation entries and an initialized flag.
 */
package com.zallania.support;

import com.zallania.jalsatec.entity.ConversationInfo;

import java.util.Vector;

public class PendingMessageQueue {
	public static Vector<ConversationInfo> pendingEntries = new Vector<ConversationInfo>();
	public static boolean initialized = false;
}
