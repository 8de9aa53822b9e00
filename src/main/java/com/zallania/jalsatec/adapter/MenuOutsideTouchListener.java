package com.zallania.jalsatec.adapter;

import android.view.MotionEvent;
import android.view.View;

class MenuOutsideTouchListener
  implements View.OnTouchListener
{
  final MessageMenuLongClickListener this$1;

  MenuOutsideTouchListener(MessageMenuLongClickListener param184)
  {
    this$1 = param184;
  }
  
  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // MotionEvent.ACTION_OUTSIDE
    if (paramMotionEvent.getAction() == 4)
    {
      try
      {
        this$1.this$0.popupWindow.dismiss();
      }
      catch (Exception localException) {}
      // A touch outside dismisses the popup and is consumed. Any other event returns false so the
      // popup handles it normally.
      return true;
    }
    return false;
  }
}
