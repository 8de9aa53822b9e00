/*
 * Handles the More item of the message long-press menu: closes the menu, sends the same keyboard
 * signals as the Delete item, then posts message 69 to ChatActivity's handler and dismisses the
 * popup, ignoring any exception from dismissing.
 */
package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;

class MenuMoreClickListener
  implements View.OnClickListener
{
  final MessageMenuLongClickListener menuListener;

  MenuMoreClickListener(MessageMenuLongClickListener menuListener)
  {
    this.menuListener = menuListener;
  }
  
  @Override
  public void onClick(View view)
  {
    menuListener.adapter.dismissMenu();
    // The keyboard signal depends on the host: 71 for ChatActivity, 18 for ReportChatActivity.
    if ((ChatMessageAdapter.getContext(menuListener.adapter) instanceof ChatActivity))
    {
      if (!ChatActivity.softInputShown)
      {
        Handler handler = ChatActivity.messageHandler;
        if (handler != null) {
          handler.sendEmptyMessage(71);
        }
      }
    }
    else if (((ChatMessageAdapter.getContext(menuListener.adapter) instanceof ReportChatActivity)) && (!ReportChatActivity.isKeyboardHidden))
    {
      Handler handler = ReportChatActivity.uiHandler;
      if (handler != null) {
        handler.sendEmptyMessage(18);
      }
    }
    // Message 69 goes to ChatActivity.messageHandler whichever activity hosts the adapter,
    // provided that static handler is non-null.
    Message message = new Message();
    message.what = 69;
    Handler handler = ChatActivity.messageHandler;
    if (handler != null) {
      handler.sendMessage(message);
    }
    try
    {
      menuListener.adapter.popupWindow.dismiss();
    }
    catch (Exception e) {}
  }
}
