/*
 * Caches child-view lookups per parent in a SparseArray stored as the parent's tag.
 */
package com.zallania.support;

import android.util.SparseArray;
import android.view.View;

public class ViewCacheUtils {

    public static <T extends View> T findViewCached(View parentView, int viewId) {
        // The parent's tag must be unset or this cache; any other tag object throws
        // ClassCastException. A missing view is stored as null and looked up again next time.
        SparseArray<View> viewHolder = (SparseArray<View>) parentView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            parentView.setTag(viewHolder);
        }

        View childView = viewHolder.get(viewId);
        if (childView == null) {
            childView = parentView.findViewById(viewId);
            viewHolder.put(viewId, childView);
        }
        return (T) childView;
    }
}
