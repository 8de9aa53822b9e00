/*
 * Handles the Delete item of the message long-press menu: closes the menu, signals the hosting
 * chat screen about the keyboard, deletes the message at the position captured when the menu
 * opened, then dismisses the popup.
 */
package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ReportChatActivity;

class MenuDeleteClickListener
  implements View.OnClickListener
{
  final MessageMenuLongClickListener menuListener;

  MenuDeleteClickListener(MessageMenuLongClickListener menuListener)
  {
    this.menuListener = menuListener;
  }
  
  @Override
  public void onClick(View view)
  {
    menuListener.adapter.dismissMenu();
    // ChatActivity gets message 71 when its soft input is not shown; ReportChatActivity gets 18
    // when its keyboard is not hidden; any other context gets neither.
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
    MessageMenuLongClickListener listener = menuListener;
    listener.adapter.deleteMessage(listener.position);
    try
    {
      // An exception from dismissing is ignored; the deletion has already been requested.
      menuListener.adapter.popupWindow.dismiss();
    }
    catch (Exception e) {}
  }
}
