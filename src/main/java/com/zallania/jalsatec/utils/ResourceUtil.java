/*
 * Looks up resource IDs by name at runtime in the calling context's own package, with one method
 * per resource type: id, drawable, layout, string, raw, style and anim.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;

/**
 * @Title: ResourceUtil
 * @Package com.zallania.jalsatec.utils
 */
public class ResourceUtil {
    public static int getId(Context context, String name) {
        // Resources.getIdentifier returns 0 when no resource of that type and name exists, so
        // callers must check for 0. For example, name "title" with type "id" resolves to the same
        // value as R.id.title.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());

    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());

    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
