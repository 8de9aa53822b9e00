package com.zallania.jalsatec.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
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
  final ChatMessageAdapter this$0;
  final MessageEntity val$messageEntity;
  final int val$position;
  final View val$parentView;

  MessageMenuLongClickListener(ChatMessageAdapter paramChatMessageAdapter, MessageEntity paramMessageEntity, int paramInt, View paramView)
  {
    this$0 = paramChatMessageAdapter;
    val$messageEntity = paramMessageEntity;
    val$position = paramInt;
    val$parentView = paramView;
  }
  
  @Override
  public boolean onLongClick(View paramView)
  {
    // With badgeHidden set, no menu appears and the long press is left unconsumed.
    if (ChatActivity.badgeHidden) {
      return false;
    }
    val$messageEntity.getMessageType();
    View localView = ChatMessageAdapter.getInflater(this$0).inflate(R.layout.pop_message_operate_items, null);
    // measure(0, 0) measures without constraints, so the content width used for centring below is
    // known before showing.
    localView.measure(0, 0);
    // -2 is WRAP_CONTENT for both width and height.
    this$0.popupWindow = new PopupWindow(localView, -2, -2);
    View localView1 = (LinearLayout)localView.findViewById(R.id.lay_copy);
    View localView2 = (LinearLayout)localView.findViewById(R.id.lay_delete);
    View localView3 = (LinearLayout)localView.findViewById(R.id.lay_forward);
    View localView4 = (LinearLayout)localView.findViewById(R.id.lay_more);
    BubbleLayout localBubbleLayout = (BubbleLayout)localView.findViewById(R.id.bubbleLay);
    localBubbleLayout.setBubbleColor(ChatMessageAdapter.getContext(this$0).getResources().getColor(R.color.black));
    localBubbleLayout.setCornersRadius(30.0F);
    // Copy and forward are hidden (8 is GONE) and get no listener, leaving only delete and more.
    localView1.setVisibility(8);
    localView1.setOnClickListener(null);
    localView2.setOnClickListener(new MenuDeleteClickListener(this));
    localView3.setVisibility(8);
    localView3.setOnClickListener(null);
    localView4.setOnClickListener(new MenuMoreClickListener(this));
    this$0.popupWindow.setOutsideTouchable(true);
    this$0.popupWindow.setFocusable(true);
    this$0.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    this$0.popupWindow.setTouchInterceptor(new MenuOutsideTouchListener(this));
    Logger.log("samreed", "parentView.getHeight()=" + val$parentView.getHeight());
    boolean bool = this$0.popupWindow.isAboveAnchor();
    if (bool) {
      localBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);
    } else {
      localBubbleLayout.setArrowDirection(ArrowDirection.TOP);
    }
    // x centres the popup on half of popupWidth, and y raises it by half the anchor height. For
    // example, popupWidth 1080, content 300 wide and an anchor 200 high give x 390, y -100.
    this$0.popupWindow.showAsDropDown(val$parentView, ChatActivity.popupWidth / 2 - this$0.popupWindow.getContentView().getMeasuredWidth() / 2, -val$parentView.getHeight() / 2);
    // Returning false leaves the long press unconsumed.
    return false;
  }
}
