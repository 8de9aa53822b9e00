/*
 * Finds a child view by id once per parent and caches it in a SparseArray kept as the parent's
 * tag.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderUtils {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findCachedView(View parent, int id) {

		// The parent's tag must be unset or this cache; any other tag makes this cast fail.
		SparseArray<View> cacheViewHolder = (SparseArray<View>) parent.getTag();
		if (cacheViewHolder == null) {
			cacheViewHolder = new SparseArray<View>();
			parent.setTag(cacheViewHolder);
		}

		View view = cacheViewHolder.get(id);
		if (view == null) {
			view = parent.findViewById(id);
			cacheViewHolder.put(id, view);
		}
		return (T) view;

	}
}
