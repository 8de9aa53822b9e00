package com.zallania.jalsatec.alert.riskReport.activity;

import android.content.Intent;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.robolectric.Robolectric;

/** Test helper for the risk report tests: the report screen opened from a group's chat. */
final class RiskReportScreen {
    private RiskReportScreen() {
    }

    /** Opens RiskReportActivity as the ongoing alert's risk-report button does: with the alert's description JSON. */
    static RiskReportActivity open(ChatActivity chat) {
        Intent intent = new Intent(chat, RiskReportActivity.class).putExtra("alertAdditionalJson",
                "{\"eoc_event_id\":77,\"risk_additional_data\":{\"max_file_count\":3,\"file_max_length\":10485760,"
                        + "\"audio_record_duration\":60,\"video_record_duration\":30}}");
        return Robolectric.buildActivity(RiskReportActivity.class, intent).setup().get();
    }
}
