/*
 * Touch interceptor for the message menu popup that dismisses it on a touch outside its window and
 * consumes that event; other events return false so the popup handles them itself.
 */
package com.zallania.jalsatec.adapter;

import android.view.MotionEvent;
import android.view.View;

class MenuOutsideTouchListener
  implements View.OnTouchListener
{
  final MessageMenuLongClickListener menuListener;

  MenuOutsideTouchListener(MessageMenuLongClickListener menuListener)
  {
    this.menuListener = menuListener;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
    {
      try
      {
        menuListener.adapter.popupWindow.dismiss();
      }
      catch (Exception e) {}
      return true;
    }
    return false;
  }
}
