package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

/**
 * Tap handler that only posts 71 to the chat handler, and only while the soft input is not shown.
 */
class HideSoftInputClickListener
  implements View.OnClickListener
{
  final ChatMessageAdapter val$adapter;

  HideSoftInputClickListener(ChatMessageAdapter paramChatMessageAdapter)
  {
    val$adapter = paramChatMessageAdapter;
  }
  
  @Override
  public void onClick(View paramView)
  {
    if (!ChatActivity.softInputShown)
    {
      Handler localHandler = ChatActivity.messageHandler;
      if (localHandler != null) {
        localHandler.sendEmptyMessage(71);
      }
    }
  }
}
