package com.zallania.jalsatec.mustering.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.db.MusterReportUsersDao;
import com.zallania.android.mobile_emergency.app.db.MusterUsersDao;
import com.zallania.application.MyApplication;
import com.zallania.jalsatec.MapReady;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.mustering.entity.MusterSummary;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Test helper for the muster screens, through the app's own screens from the launcher's sign-in (its tests list
 * {@code @Config(shadows = MapReady.class)} for the location picker's map): alice, from group 5001's chat, creates the
 * template "Fire drill" with the points Car park and Field, each given a location on the map and a picture taken for
 * it, starts an event from it for both departments with the information "Meet at the field" and opens the event list
 * from the chat's muster tile, once the list shows the event and the event's two members are stored.
 */
final class StartedMusterEvent {
    /** The picture taken for each point, as the camera screen hands it back. */
    static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7, (byte) 0xFF, (byte) 0xD9};
    /** Where each point is picked on the map: by the high school and by the elementary school (the data file's buildings). */
    static final LatLng CAR_PARK = new LatLng(33.9811, -117.3749), FIELD = new LatLng(33.9421, -117.4036);

    final ChatActivity chat;
    final MusterEventListActivity list;
    final MusterSummary event;
    final long musterId;

    StartedMusterEvent() throws Exception {
        chat = SignedInApp.groupChat("alice", "alice-pass-1");
        createTemplate(templates(chat));
        StartMusterEventActivity start = startScreen(templates(chat)).get();
        start.viewBinding.noteEdit.setText("Meet at the field");
        start.viewBinding.startText.performClick();

        list = eventList(chat);
        ListView ongoing = list.findViewById(R.id.lv_ongoing);
        StandInSignIn.await(() -> ongoing.getCount() == 1, "the server's ongoing event");
        event = (MusterSummary) ongoing.getItemAtPosition(0);
        musterId = event.getEndTime();
        StandInSignIn.await(() -> new MusterUsersDao().getUnReportedList(musterId).size() == 2, "the event's members");
    }

    /** The chat's mustering tile opens the group's event list. */
    static MusterEventListActivity eventList(ChatActivity chat) {
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 5, 0);
        return Robolectric.buildActivity(MusterEventListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /** The event list's new-event button opens the templates. */
    static MusterTemplateListActivity templates(ChatActivity chat) {
        MusterEventListActivity events = eventList(chat);
        events.binding.countText.performClick();
        return Robolectric.buildActivity(MusterTemplateListActivity.class,
                shadowOf(events).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The templates' create button: "Fire drill" with its two points, saved once the server answers. */
    static void createTemplate(MusterTemplateListActivity templates) throws Exception {
        save(fillTemplate(templates));
    }

    /** The templates' create button: the template screen with "Fire drill" and its two points, not yet saved. */
    static MusterTemplateCreateActivity fillTemplate(MusterTemplateListActivity templates) throws Exception {
        templates.createButton.performClick();
        MusterTemplateCreateActivity create = Robolectric.buildActivity(MusterTemplateCreateActivity.class,
                StandInSignIn.awaitStarted(MusterTemplateCreateActivity.class)).setup().get();
        ((EditText) create.findViewById(R.id.et_muster_subject)).setText("Fire drill");
        addPoint(create, "Car park", CAR_PARK);
        addPoint(create, "Field", FIELD);
        return create;
    }

    /** The template screen's create button saves it, once the server answers. */
    static void save(MusterTemplateCreateActivity create) {
        create.findViewById(R.id.tv_create).performClick();
        StandInSignIn.await(create::isFinishing, "the server's answer to the saved template");
    }

    /**
     * The template screen's add-point line opens the point editor: the point's name, its location row's map pick and
     * its picture row's screen, whose add tile's camera item takes the picture; the editor's save hands it back.
     */
    private static void addPoint(MusterTemplateCreateActivity create, String name, LatLng at) throws Exception {
        MyApplication.googlePlayAvailable = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        create.binding.pointLayout.performClick();
        Intent pointIntent = StandInSignIn.awaitStarted(MusterPointEditActivity.class);
        MusterPointEditActivity point = Robolectric.buildActivity(MusterPointEditActivity.class, pointIntent).setup().get();
        ((EditText) point.findViewById(R.id.et_muster_subject)).setText(name);

        java.lang.reflect.Field row = point.binding.getClass().getDeclaredField("mboundView8");
        row.setAccessible(true);
        ((View) row.get(point.binding)).performClick();
        ShadowActivity.IntentForResult location = shadowOf(point).getNextStartedActivityForResult();
        MusterLocationSelectActivity picker = Robolectric.buildActivity(MusterLocationSelectActivity.class,
                location.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapReady.map.fire("OnMapClickListener", at);
        shadowOf(Looper.getMainLooper()).idle();
        // the send button is enabled once the point's address has come
        StandInSignIn.await(() -> picker.findViewById(R.id.tv_send).isEnabled(), "the point's address");
        picker.findViewById(R.id.tv_send).performClick();
        shadowOf(point).receiveResult(location.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        row = point.binding.getClass().getDeclaredField("mboundView15");
        row.setAccessible(true);
        ((View) row.get(point.binding)).performClick();
        ShadowActivity.IntentForResult pictures = shadowOf(point).getNextStartedActivityForResult();
        MusterPicFileSelectActivity pick = Robolectric.buildActivity(MusterPicFileSelectActivity.class,
                pictures.intent).setup().get();
        GridView grid = pick.findViewById(R.id.grid_view);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.upload_lay).performClick();
        pick.findViewById(R.id.tv_take_pic).performClick();
        Intent camera = StandInSignIn.awaitStarted(TakePicActivity.class);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name.replace(' ', '_') + ".jpg");
        Files.write(photo.toPath(), PHOTO);
        shadowOf(pick).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        pick.onBackPressed();
        shadowOf(point).receiveResult(pictures.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        point.findViewById(R.id.tv_save).performClick();
        shadowOf(create).receiveResult(pointIntent, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
    }

    /**
     * The templates' row opens the start screen for "Fire drill", whose department row picks the organisation's two
     * departments ("all" clears the template's, then each is picked).
     */
    static ActivityController<StartMusterEventActivity> startScreen(MusterTemplateListActivity templates) {
        ListView rows = templates.templateListView;
        StandInSignIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, "the listed template");
        rows.performItemClick(null, 0, 0);
        ActivityController<StartMusterEventActivity> screen = Robolectric.buildActivity(StartMusterEventActivity.class,
                shadowOf(templates).getNextStartedActivityForResult().intent).setup();
        StartMusterEventActivity start = screen.get();
        start.viewBinding.placeLayout.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        MusterSelectDepartmentActivity departments = Robolectric.buildActivity(MusterSelectDepartmentActivity.class,
                pick.intent).setup().get();
        ListView lines = departments.findViewById(R.id.lv_department);
        for (int line = 0; line < 3; line++) {
            lines.getAdapter().getView(line, null, lines).performClick();
        }
        departments.findViewById(R.id.tv_save).performClick();
        screen.pause();
        shadowOf(start).receiveResult(pick.intent, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        screen.resume();
        return screen;
    }

    /** Opens the event list again from the chat's muster tile, whose download of who reported stores the member's report. */
    void downloadReport(long userId) {
        eventList(chat);
        StandInSignIn.await(() -> new MusterReportUsersDao().findReportByUserId(musterId, userId) != null,
                "the member's report downloaded");
    }
}
