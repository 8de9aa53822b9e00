package com.zallania.support;

import android.view.View;

public class ViewUtils {

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
