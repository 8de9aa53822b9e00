/*
 * Click listener that, while ChatActivity reports the soft input as not shown, posts empty message
 * 71 to ChatActivity's static handler; a null handler skips the post.
 */
package com.zallania.jalsatec.adapter;

import android.os.Handler;
import android.view.View;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

class HideSoftInputClickListener
  implements View.OnClickListener
{
  final ChatMessageAdapter adapter;

  HideSoftInputClickListener(ChatMessageAdapter adapter)
  {
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(View view)
  {
    if (!ChatActivity.softInputShown)
    {
      Handler handler = ChatActivity.messageHandler;
      if (handler != null) {
        handler.sendEmptyMessage(71);
      }
    }
  }
}
