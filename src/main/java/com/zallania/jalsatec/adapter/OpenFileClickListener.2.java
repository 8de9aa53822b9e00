/*
 * Opens a downloaded news image for an incident through an OpenFile intent with a scale and alpha
 * transition. It then reports the item click with the message's group id as a string.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.OpenFile;

class OpenFileClickListener implements View.OnClickListener {
    final ChatMessageAdapter adapter;
    final com.zallania.jalsatec.entity.IncidentDetail incident;
    final com.zallania.jalsatec.entity.MessageEntity message;

    OpenFileClickListener(ChatMessageAdapter adapter, com.zallania.jalsatec.entity.IncidentDetail incident, com.zallania.jalsatec.entity.MessageEntity message) {
        this.adapter = adapter;
        this.incident = incident;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        String fileName = "";
        try {
            // The name is the description's last path segment plus ".data", so "x/y/pic" gives
            // "pic.data". Any exception, such as a null description, leaves the name empty.
            fileName = incident.getDescription().substring(incident.getDescription().lastIndexOf("/") + 1) + ".data";
        } catch (Exception ignored) {

        }
        // Any failure while building or starting the intent is swallowed, so the handleItemClick
        // call below always runs.
        try {
            // For category 3 the path ends in "/<groupId>/download/news/3/image_pic.data" under
            // the account folder.
            String destFileName = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/" + message.getGroupId()
                    + "/download/news/" + incident.getCategory()
                    + "/" + "image_" + fileName;
            Intent intent = new OpenFile().open(destFileName);
            intent.putExtra("isNeedAnim", true);
            ChatMessageAdapter.getContext(adapter).startActivity(intent);
            ((Activity) ChatMessageAdapter.getContext(adapter)).overridePendingTransition(R.anim.my_scale_action,
                    R.anim.my_alpha_action);
        } catch (Exception e) {
        }
        adapter.handleItemClick(incident, ChatMessageAdapter.getContext(adapter), "" + message.getGroupId());
    }
}
