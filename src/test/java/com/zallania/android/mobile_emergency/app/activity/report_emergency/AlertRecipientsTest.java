package com.zallania.android.mobile_emergency.app.activity.report_emergency;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.entity.SortableEntry;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A sent alert's recipients line, folded when long, opens the list of all its recipients. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // real text measuring, so long text wraps
public class AlertRecipientsTest {

    @Test
    public void aFoldedRecipientsLineOpensAllRecipients() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        Constants.isActive = true;
        Constants.isOffline = true;
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            names.add("Riverside Building " + i);
        }
        SortableEntry alert = new SortableEntry();
        alert.setCode("Fire");
        alert.setRank(3);
        alert.setNames(names);
        alert.setSummary("smoke in hall B");
        BusinessLoginActivity.messageList.clear();
        BusinessLoginActivity.messageList.add(alert);

        // the alert report screen's history lists it
        ReportEmergencyActivity screen = Robolectric.buildActivity(ReportEmergencyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportEmergencyActivity.class)).setup().get();
        ListView history = screen.findViewById(R.id.report_history_list_view);
        View row = history.getAdapter().getView(0, null, history);
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 400, row.getMeasuredHeight());
        row.findViewById(R.id.emergency_item_unit).performClick();

        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(BusinessAlertToDetailsActivity.class.getName(), details.getComponent().getClassName());
        details.writeToParcel(Parcel.obtain(), 0);   // as startActivity hands the alert on to the system
        BusinessAlertToDetailsActivity all = Robolectric.buildActivity(BusinessAlertToDetailsActivity.class, details).setup().get();
        ListView rows = all.findViewById(R.id.lv_alert_to_info);
        assertEquals(12, rows.getAdapter().getCount());
    }
}
