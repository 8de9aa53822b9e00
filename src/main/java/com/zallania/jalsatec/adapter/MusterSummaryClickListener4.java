/*
 * On tap, builds a MusterSummary from the stored end time and status text plus
 * ChatActivity.currentGroup2's create time. It hands that summary to the adapter's
 * sendMusterSummary with true.
 */
package com.zallania.jalsatec.adapter;

import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

class MusterSummaryClickListener4 implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final long endTime;
    final String statusText;

    MusterSummaryClickListener4(ChatMessageAdapter adapter, long endTime, String statusText) {
        this.adapter = adapter;
        this.endTime = endTime;
        this.statusText = statusText;
    }

    @Override
    public void onClick(View view) {
        MusterSummary musterSummary = new MusterSummary();
        musterSummary.setEndTime(endTime);
        // The create time is taken from the static currentGroup2 at tap time.
        musterSummary.setCreateTime(ChatActivity.currentGroup2.getCreateTime());
        musterSummary.setStatusText(statusText);
        adapter.sendMusterSummary(musterSummary, true);
    }
}
