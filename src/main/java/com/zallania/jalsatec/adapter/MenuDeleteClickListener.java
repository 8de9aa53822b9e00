package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;

/**
 * Delete item of the long-press menu. It closes the menu, sends the keyboard message for the
 * hosting screen, then deletes the message at the captured position.
 */
class MenuDeleteClickListener
  implements View.OnClickListener
{
  final MessageMenuLongClickListener this$1;

  MenuDeleteClickListener(MessageMenuLongClickListener param184)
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
      // ReportChatActivity gets 18 only while its keyboard is not hidden.
      Handler localHandler = ReportChatActivity.uiHandler;
      if (localHandler != null) {
        localHandler.sendEmptyMessage(18);
      }
    }
    MessageMenuLongClickListener local184 = this$1;
    local184.this$0.deleteMessage(local184.val$position);
    try
    {
      this$1.this$0.popupWindow.dismiss();
    }
    catch (Exception localException) {}
  }
}
