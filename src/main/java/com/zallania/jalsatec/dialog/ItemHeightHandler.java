/*
 * Rechecks an edited item's height 50 ms after ItemTextWatcher posts message 1, once layout has
 * had time to run, and applies the height change to the dialog builder's running total. It shares
 * beforeHeight and afterHeight with the watcher and totalHeight, maxHeight, scrollLimited and
 * scrollView with the builder. When the total passes maxHeight it pins the scroll view to that
 * height, and when the total drops back it returns the scroll view to wrap_content.
 */
package com.zallania.jalsatec.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class ItemHeightHandler extends Handler{
    final ItemTextWatcher watcher;
    ItemHeightHandler(ItemTextWatcher watcher){
        super();
        this.watcher=watcher;
    }
    @Override
    public void handleMessage(Message msg) {
        // Only message 1 is handled here, and that is the only code ItemTextWatcher sends.
        if (msg.what==1){
            watcher.afterHeight=watcher.itemView.getMeasuredHeight();
            logging.Logger.log("devlog","beforeItemHeight2="+watcher.beforeHeight+"afterItemHeight="+watcher.afterHeight);
            // A zero beforeHeight skips the adjustment. Otherwise only the difference is applied:
            // for a total of 400, a before height of 60 and an after height of 90, the total
            // becomes 430.
            if (watcher.beforeHeight>0&&watcher.beforeHeight!=watcher.afterHeight){
                watcher.owner.totalHeight=watcher.owner.totalHeight-watcher.beforeHeight+watcher.afterHeight;
                if (watcher.owner.totalHeight>watcher.owner.maxHeight){
                    if (!watcher.owner.scrollLimited){
                        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.height= (int) watcher.owner.maxHeight;
                        watcher.owner.scrollView.setLayoutParams(params);
                        watcher.owner.scrollLimited=true;
                    }
                }else{
                    if (watcher.owner.scrollLimited){
                        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        watcher.owner.scrollView.setLayoutParams(params);
                        watcher.owner.scrollLimited=false;
                    }
                }
            }
            // Storing the new height makes the next delta relative to it, so a repeated message
            // after no further change does nothing.
            watcher.beforeHeight=watcher.afterHeight;


        }
        super.handleMessage(msg);
    }
}
