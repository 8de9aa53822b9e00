// Stand-in for the Sonim device SDK (com.sonimtech.spcclib, not served by any registry): the PTT
// key service; the app only obtains it.
package com.sonimtech.spcclib.spccpttutil;

import android.content.Context;

public class SPCCPTTUtil {
    private final Context context;

    public SPCCPTTUtil(Context context) {
        this.context = context;
    }
}
