package com.zallania.jalsatec.checkin.activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.robolectric.Robolectric;

/** Test helper: the check-in screens as a user reaches them from the launcher's sign-in and group 5001's chat. */
final class CheckInSteps {
    private CheckInSteps() {
    }

    /** The chat's check-in tile opens the check-in list. */
    static CheckInListActivity checkIns(ChatActivity chat) {
        ((GridView) chat.findViewById(R.id.function_grideview)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(CheckInListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /** The manager's screen on a check-in, from the Intent its opener started (its test class takes {@link TabBar}). */
    static ManagerCheckInActivity manager(android.content.Intent intent) {
        return Robolectric.buildActivity(ManagerCheckInActivity.class, intent).setup().get();
    }

    /**
     * Robolectric's TabHost keeps the tabs' specs and puts their indicators on itself, leaving the tab bar empty, where the manager's screen sets its
     * badges and drops a completed check-in's third tab: listed in {@code @Config(shadows = ...)}, each tab it adds
     * also puts its indicator in the bar, as TabHost does.
     */
    @org.robolectric.annotation.Implements(android.widget.TabHost.class)
    public static class TabBar extends org.robolectric.shadows.ShadowTabHost {
        @org.robolectric.annotation.RealObject
        android.widget.TabHost tabs;

        @Override
        @org.robolectric.annotation.Implementation
        protected void addTab(android.widget.TabHost.TabSpec spec) {
            super.addTab(spec);
            if (tabs.getContext() instanceof ManagerCheckInActivity) {
                tabs.removeView(shadowOf(spec).getIndicatorAsView());
                tabs.getTabWidget().addView(shadowOf(spec).getIndicatorAsView());
            }
        }
    }

    /** The check-in list's send button opens the template list, once it has the server's templates. */
    static CheckInTypeListActivity templates(CheckInListActivity checkIns, int count) {
        checkIns.sendButton.performClick();
        CheckInTypeListActivity templates = Robolectric.buildActivity(CheckInTypeListActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeListActivity.class)).setup().get();
        StandInSignIn.await(() -> templates.listView.getAdapter().getCount() == count, count + " templates listed");
        return templates;
    }

    /** The template list's new button: a template with its subject and options, saved on the server. */
    static void newTemplate(CheckInTypeListActivity templates, String subject, String... options) {
        templates.sendButton.performClick();
        CheckInTypeEditActivity editor = Robolectric.buildActivity(CheckInTypeEditActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeEditActivity.class)).setup().get();
        editor.subjectEdit.setText(subject);
        for (String option : options) {
            editor.addOptionLayout.performClick();
            ((EditText) editor.optionsLayout.getChildAt(editor.optionsLayout.getChildCount() - 1)
                    .findViewById(R.id.et_check_in_option)).setText(option);
        }
        editor.sendButton.performClick();
        StandInSignIn.await(editor::isFinishing, "the server's answer to the new template");
    }

    /** A template's row, swiped open, edits it: the editor opens with the server's template and saves the new subject. */
    static void editTemplate(CheckInTypeListActivity templates, int row, String subject) {
        templates.listView.getAdapter().getView(row, null, templates.listView).findViewById(R.id.lay_slide1).performClick();
        CheckInTypeEditActivity editor = Robolectric.buildActivity(CheckInTypeEditActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeEditActivity.class)).setup().get();
        editor.subjectEdit.setText(subject);
        editor.sendButton.performClick();
        StandInSignIn.await(editor::isFinishing, "the server's answer to the edit");
    }

    /** A template's row opens its details from the server. */
    static CheckInTypeDetailsActivity openTemplate(CheckInTypeListActivity templates, int row) {
        templates.listView.performItemClick(null, row, 0);
        return Robolectric.buildActivity(CheckInTypeDetailsActivity.class,
                StandInSignIn.awaitStarted(CheckInTypeDetailsActivity.class)).setup().get();
    }

    /** A new template "Roll call" (Present, Away), started from its details: the delivery settings it opens. */
    static StartCheckInSmsEmailSettingActivity rollCallSettings(ChatActivity chat) {
        newTemplate(templates(checkIns(chat), 0), "Roll call", "Present", "Away");
        CheckInTypeDetailsActivity details = openTemplate(templates(checkIns(chat), 1), 0);
        details.sendButton.performClick();
        return Robolectric.buildActivity(StartCheckInSmsEmailSettingActivity.class,
                StandInSignIn.awaitStarted(StartCheckInSmsEmailSettingActivity.class)).setup().get();
    }
}
