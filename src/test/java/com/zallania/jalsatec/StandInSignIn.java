package com.zallania.jalsatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Signs an account of the stand-in server in from the launcher LoginActivity, for the screens that talk to it. */
public final class StandInSignIn {
    private StandInSignIn() {
    }

    /** Starts the stand-in server and signs in; returns once the app has started MainActivity and has the sign-in answer. */
    public static void signIn(String account, String password) {
        submitLogin(account, password);
        await(() -> Constants.shortNum > 0 && !"".equals(Constants.online_token), "the sign-in answer");
    }

    /** Starts the stand-in server and submits the login form; returns the Intent the app starts MainActivity with. */
    public static Intent submitLogin(String account, String password) {
        openLogin(account, password);
        return awaitStarted(MainActivity.class);
    }

    /** Starts the stand-in server and submits the login form from the launcher LoginActivity; returns that screen at once. */
    public static LoginActivity openLogin(String account, String password) {
        return submit(launch(), account, password);
    }

    private static LoginActivity submit(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    /**
     * Signs the account in from the launcher as {@link #signIn} does, keeping the launcher's and the main screen's
     * controllers (for {@link #leaveApp} and {@link #returnToApp}).
     */
    public static java.util.List<ActivityController<? extends Activity>> signInScreens(String account, String password) {
        ActivityController<LoginActivity> login = launcher();
        submit(login.get(), account, password);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, awaitStarted(MainActivity.class)).setup();
        await(() -> Constants.shortNum > 0 && !"".equals(Constants.online_token), "the sign-in answer");
        return java.util.Arrays.asList(login, main);
    }

    /** The user leaves the app (home): its screens pause and stop, and a second passes (the process stops 0.7 s after its last screen). */
    public static void leaveApp(java.util.List<ActivityController<? extends Activity>> screens) {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop();
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The user comes back to the app: its screens restart and resume. */
    public static void returnToApp(java.util.List<ActivityController<? extends Activity>> screens) {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.restart().resume();
        }
    }

    /** Starts the stand-in server and opens the launcher LoginActivity. */
    public static LoginActivity launch() {
        return launcher().get();
    }

    private static ActivityController<LoginActivity> launcher() {
        // each sign-in starts signed out (a method before may have signed in; statics stay)
        com.zallania.jalsatec.utils.Constants.isLogin = false;
        // as a new process starts: offline, with no sign-in of the main screen's running
        com.zallania.jalsatec.utils.Constants.isOffline = true;
        // and in the foreground (an earlier test may have left the app in the background)
        com.zallania.jalsatec.utils.Constants.isApplicationBackGround = false;
        com.zallania.jalsatec.service.LoginService.loginInProgress = false;
        // with the sign-in form showing, as after an earlier account signed out (a sign-in the app kept for direct
        // login would go on to that account's main screen, and the typed account would sign in with its password)
        RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", Context.MODE_PRIVATE).edit().putBoolean("isDirectLogin", false).commit();
        // with the caches of the main screen, the groups tab and the received notices empty (an earlier sign-in's
        // groups would pass for this one's, its notice ids for notices already handled)
        for (Class<?> owner : new Class<?>[] {MainActivity.class, com.zallania.jalsatec.activity.main.NoticeGroupsActivity.class,
                com.zallania.android.mobile_emergency.app.handler.NoticeHandler.class}) {
            for (java.lang.reflect.Field field : owner.getFields()) {
                Object cache = java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? get(field) : null;
                if (cache instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) cache).clear();
                } else if (cache instanceof java.util.Collection) {
                    ((java.util.Collection<?>) cache).clear();
                }
            }
        }
        // a screen an earlier sign-in started and nobody opened would pass for this sign-in's main screen
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Thread.setDefaultUncaughtExceptionHandler(null);
        StandInServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "standin-device-1");
        Settings.Global.putString(RuntimeEnvironment.getApplication().getContentResolver(), "device_name", "Robolectric phone");
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    private static Object get(java.lang.reflect.Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the launcher LoginActivity and lets a second pass: it asks for the server information (its web pages' addresses) then. */
    public static LoginActivity launchWithServerInfo() {
        LoginActivity login = launch();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        await(() -> !"".equals(Constants.URL_FORGET_PWD), "the server information");
        return login;
    }

    /** The page at this address, as a web view gets it from the server. */
    public static String page(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openConnection().getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Logs out from the settings as a user does (Me, Settings, Log out), which ends the process with status 0: the end
     * is held back here (a test that signs in again then starts as a new process would, where its statics allow).
     */
    public static com.zallania.jalsatec.activity.setting.MySettingsActivity logOut() {
        com.zallania.jalsatec.activity.setting.MySettingsActivity settings =
                Robolectric.buildActivity(com.zallania.jalsatec.activity.setting.MySettingsActivity.class).setup().get();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            settings.findViewById(R.id.btn_logout).performClick();
            fail("the process was not ended");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        return settings;
    }

    /** Opens a group's chat as the group list does; the screens of the group read it from there. */
    public static ChatActivity openChat(long groupId, String name, boolean manager) {
        GroupEntity group = new GroupEntity();
        group.setGroupId(groupId);
        group.setGroupName(name);
        group.setShareMode((byte) (manager ? 1 : 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupEntity", group);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the app starts this screen; returns the Intent it used. */
    public static Intent awaitStarted(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, screen.getSimpleName() + " to start");
        return found[0];
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive on other threads). */
    public static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("waited in vain for " + what);
    }
}
