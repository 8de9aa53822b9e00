package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;

/**
 * More item of the long-press menu. It does the same keyboard step as the delete item, then posts
 * 69 to ChatActivity's handler whichever screen hosts the adapter.
 */
class MenuMoreClickListener
  implements View.OnClickListener
{
  final MessageMenuLongClickListener this$1;

  MenuMoreClickListener(MessageMenuLongClickListener param184)
  {
    this$1 = param184;
  }
  
  @Override
  public void onClick(View paramView)
  {
    this$1.this$0.dismissMenu();
    if ((ChatMessageAdapter.getContext(this$1.this$0) instanceof ChatActivity))
    {
      if (!ChatActivity.softInputShown)
      {
        Handler localHandler = ChatActivity.messageHandler;
        if (localHandler != null) {
          localHandler.sendEmptyMessage(71);
        }
      }
    }
    else if (((ChatMessageAdapter.getContext(this$1.this$0) instanceof ReportChatActivity)) && (!ReportChatActivity.isKeyboardHidden))
    {
      Handler localHandler = ReportChatActivity.uiHandler;
      if (localHandler != null) {
        localHandler.sendEmptyMessage(18);
      }
    }
    Message localMessage = new Message();
    localMessage.what = 69;
    Handler localHandler = ChatActivity.messageHandler;
    if (localHandler != null) {
      localHandler.sendMessage(localMessage);
    }
    // A failure to close the popup is ignored; 69 has already been sent.
    try
    {
      this$1.this$0.popupWindow.dismiss();
    }
    catch (Exception localException) {}
  }
}
