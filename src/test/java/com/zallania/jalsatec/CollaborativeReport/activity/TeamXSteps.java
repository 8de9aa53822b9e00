package com.zallania.jalsatec.CollaborativeReport.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.StandInSignIn;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helper for the TeamX template and dependency screens: the steps their tests share, as a manager takes them. */
final class TeamXSteps {
    private TeamXSteps() {
    }

    /** Signs alice in and opens group 5001's chat as its manager, where the TeamX screens start. */
    static ChatActivity managerChat() {
        StandInSignIn.signIn("alice", "alice-pass-1");
        return StandInSignIn.openChat(5001, "Riverside High Staff", true);
    }

    /** From the chat, the template list's new-template button opens CreateOrEditTaskActivity; the template is named "Evacuation". */
    static CreateOrEditTaskActivity newTemplate(ChatActivity chat) {
        TeamXTaskTemplateListActivity templates = Robolectric.buildActivity(TeamXTaskTemplateListActivity.class,
                new Intent(chat, TeamXTaskTemplateListActivity.class)).setup().get();
        templates.sendView.performClick();
        CreateOrEditTaskActivity create = Robolectric.buildActivity(CreateOrEditTaskActivity.class,
                StandInSignIn.awaitStarted(CreateOrEditTaskActivity.class)).setup().get();
        create.taskNameEdit.setText("Evacuation");
        return create;
    }

    /** The template's add button opens AddSubTaskActivity (its getIntent() is the Intent the template started it with); the subtask is named. */
    static AddSubTaskActivity addSubtask(CreateOrEditTaskActivity create, String name) {
        create.addTaskButton.performClick();
        Intent subTaskIntent = StandInSignIn.awaitStarted(AddSubTaskActivity.class);
        AddSubTaskActivity subTask = Robolectric.buildActivity(AddSubTaskActivity.class, subTaskIntent).setup().get();
        ((EditText) subTask.findViewById(R.id.et_sub_task_name)).setText(name);
        return subTask;
    }

    /**
     * After a tap on a subtask's dependency row: AddDependecnyActivity starts (its getIntent() is the Intent it was
     * started with), and its add button's dialog offers the one subtask before, which is picked as predecessor.
     */
    static AddDependecnyActivity pickPredecessor() {
        Intent dependencyIntent = StandInSignIn.awaitStarted(AddDependecnyActivity.class);
        AddDependecnyActivity dependencies = Robolectric.buildActivity(AddDependecnyActivity.class, dependencyIntent)
                .setup().get();
        dependencies.sendButton.performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.lay_previous_type).performClick();
        ListView choices = pick.findViewById(R.id.lv_dependency_list);
        assertEquals(1, choices.getAdapter().getCount());
        choices.getAdapter().getView(0, null, choices).performClick();
        pick.findViewById(R.id.positive_btn).performClick();
        return dependencies;
    }
}
