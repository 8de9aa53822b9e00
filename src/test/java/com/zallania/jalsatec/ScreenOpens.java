package com.zallania.jalsatec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: a screen started from its caller's Intent shows its layout. */
public final class ScreenOpens {
    private ScreenOpens() {
    }

    /** The Intent that starts this screen (the caller adds its extras). */
    public static Intent to(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Starts the Intent's screen and checks that its layout's key view is shown and that it stays open; returns the screen. */
    public static Activity opens(Intent intent, int keyView) {
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup().get();
        View view = screen.findViewById(keyView);
        assertTrue(intent.getComponent().getShortClassName() + " shows its key view", view != null && view.isShown());
        assertFalse(screen.isFinishing());
        return screen;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
