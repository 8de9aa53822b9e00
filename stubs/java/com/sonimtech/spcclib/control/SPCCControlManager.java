// Stand-in for the Sonim device SDK (com.sonimtech.spcclib, not served by any registry): the
// device control service; the app only obtains it.
package com.sonimtech.spcclib.control;

import android.content.Context;

public class SPCCControlManager {
    private final Context context;

    public SPCCControlManager(Context context) {
        this.context = context;
    }
}
