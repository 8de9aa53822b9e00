package com.zallania.jalsatec;

import android.app.Activity;
import android.content.Intent;

import com.zallania.jalsatec.activity.main.MainActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: the app signed in to the stand-in server from its launcher screen (through StandInSignIn), with MainActivity built. */
public final class SignedInApp {
    private SignedInApp() {
    }

    /** Starts the stand-in server and signs the account in; returns the MainActivity the app opens. */
    public static MainActivity signIn(String account, String password) throws InterruptedException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        return Robolectric.buildActivity(MainActivity.class, StandInSignIn.submitLogin(account, password)).setup().get();
    }

    /**
     * Signs the account in (after another in the same test: its groups, kept in statics a new process starts without,
     * are dropped first) and opens group 5001's chat as the group list keeps it, once the chat has the group's info
     * (its channels, the user's muster permissions).
     */
    public static com.zallania.jalsatec.activity.noticegroup.ChatActivity groupChat(String account, String password)
            throws InterruptedException {
        MainActivity.groupMap.clear();
        signIn(account, password);
        await("the group list", () -> account.equals(com.zallania.jalsatec.utils.Constants.account)
                && MainActivity.groupMap.get("5001") != null);
        com.zallania.jalsatec.activity.noticegroup.ChatActivity chat = Robolectric.buildActivity(
                com.zallania.jalsatec.activity.noticegroup.ChatActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.zallania.jalsatec.activity.noticegroup.ChatActivity.class)
                        .putExtra("groupEntity", MainActivity.groupMap.get("5001"))).setup().get();
        await("the group's info", () -> com.zallania.jalsatec.activity.noticegroup.ChatActivity.currentGroup2.getIndexScaleList().size() > 0);
        return chat;
    }

    /** Runs the main looper until the app starts this screen; returns the Intent it used. */
    public static Intent awaitStarted(Class<? extends Activity> screen) throws InterruptedException {
        return StandInSignIn.awaitStarted(screen);
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        StandInSignIn.await(done, what);
    }
}
