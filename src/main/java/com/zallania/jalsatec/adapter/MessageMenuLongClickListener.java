/*
 * Long-press listener for a chat message row that builds and shows the message operation popup. It
 * inflates the menu layout, stores the new PopupWindow in the adapter's shared popupWindow field
 * so the item and touch listeners can dismiss it, wires the Delete and More items, styles the
 * bubble and places the popup over the pressed row. Nothing is shown while
 * ChatActivity.badgeHidden is set.
 */
package com.zallania.jalsatec.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.BubbleLayout.ArrowDirection;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.MessageEntity;

import logging.Logger;

class MessageMenuLongClickListener
  implements View.OnLongClickListener
{
  final ChatMessageAdapter adapter;
  final MessageEntity messageEntity;
  /**
   * Adapter position of the message, handed on to the Delete item listener.
   */
  final int position;
  final View parentView;

  MessageMenuLongClickListener(ChatMessageAdapter adapter, MessageEntity messageEntity, int position, View parentView)
  {
    this.adapter = adapter;
    this.messageEntity = messageEntity;
    this.position = position;
    this.parentView = parentView;
  }
  
  @Override
  public boolean onLongClick(View view)
  {
    if (ChatActivity.badgeHidden) {
      return false;
    }
    messageEntity.getMessageType();
    View contentView = ChatMessageAdapter.getInflater(adapter).inflate(R.layout.pop_message_operate_items, null);
    // Measuring with a zero (unspecified) spec gives the content a measured width before display,
    // which the x offset below needs.
    contentView.measure(0, 0);
    adapter.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    View copyItem = (LinearLayout)contentView.findViewById(R.id.lay_copy);
    View deleteItem = (LinearLayout)contentView.findViewById(R.id.lay_delete);
    View forwardItem = (LinearLayout)contentView.findViewById(R.id.lay_forward);
    View moreItem = (LinearLayout)contentView.findViewById(R.id.lay_more);
    BubbleLayout bubbleLayout = (BubbleLayout)contentView.findViewById(R.id.bubbleLay);
    bubbleLayout.setBubbleColor(ChatMessageAdapter.getContext(adapter).getResources().getColor(R.color.black));
    bubbleLayout.setCornersRadius(30.0F);
    // Copy and forward are hidden and get no listener, leaving only delete and more.
    copyItem.setVisibility(View.GONE);
    copyItem.setOnClickListener(null);
    deleteItem.setOnClickListener(new MenuDeleteClickListener(this));
    forwardItem.setVisibility(View.GONE);
    forwardItem.setOnClickListener(null);
    moreItem.setOnClickListener(new MenuMoreClickListener(this));
    adapter.popupWindow.setOutsideTouchable(true);
    // Outside-touchable and focusable with a background drawable let the popup close on outside
    // touches; the interceptor also dismisses on ACTION_OUTSIDE.
    adapter.popupWindow.setFocusable(true);
    adapter.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    adapter.popupWindow.setTouchInterceptor(new MenuOutsideTouchListener(this));
    Logger.log("samreed", "parentView.getHeight()=" + parentView.getHeight());
    boolean aboveAnchor = adapter.popupWindow.isAboveAnchor();
    if (aboveAnchor) {
      bubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);
    } else {
      bubbleLayout.setArrowDirection(ArrowDirection.TOP);
    }
    // x centres the content in ChatActivity.popupWidth and y lifts it by half the row height;
    // width 1080, content 400 and row 200 give offsets 340 and -100.
    adapter.popupWindow.showAsDropDown(parentView, ChatActivity.popupWidth / 2 - adapter.popupWindow.getContentView().getMeasuredWidth() / 2, -parentView.getHeight() / 2);
    // Both paths return false, so the long press is reported as not consumed.
    return false;
  }
}
