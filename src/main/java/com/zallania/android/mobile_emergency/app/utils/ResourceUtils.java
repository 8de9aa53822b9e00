/*
 * Looks up resource ids by entry name at runtime. Each method names one resource type and uses the
 * context's package, and Resources.getIdentifier returns 0 when no such resource exists.
 */
package com.zallania.android.mobile_emergency.app.utils;

import android.content.Context;

public class ResourceUtils {
	/**
	 * f is the bare entry name, as in "icon" for a drawable named icon, with no type or package
	 * prefix.
	 */
	public static int getAnimId(Context c, String f) {
		return c.getResources().getIdentifier(f, "anim", c.getPackageName());
	}

	public static int getDrawableId(Context c, String f) {
		return c.getResources().getIdentifier(f, "drawable", c.getPackageName());
	}

	public static int getIdId(Context c, String f) {
		return c.getResources().getIdentifier(f, "id", c.getPackageName());
	}

	public static int getLayoutId(Context c, String f) {
		return c.getResources().getIdentifier(f, "layout", c.getPackageName());
	}

	public static int getRawId(Context c, String f) {
		return c.getResources().getIdentifier(f, "raw", c.getPackageName());
	}

	public static int getStringId(Context c, String f) {
		return c.getResources().getIdentifier(f, "string", c.getPackageName());
	}

	public static int getStyleId(Context c, String f) {
		return c.getResources().getIdentifier(f, "style", c.getPackageName());
	}
}
