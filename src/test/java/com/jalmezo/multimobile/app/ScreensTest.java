/*
 * Drives the app's screens in Robolectric against a local TvBox and real sockets, checking what
 * each screen shows, saves and starts next. launch starts DevStateActivity from the launcher
 * intent, and searchTvs clicks search and waits for the list dialog that later picks act on.
 * Host's idle helpers run queued and delayed work between steps. State is shared through
 * GlobalServiceManager.service, PreferenceStore and the default shared preferences, which tests
 * read after acting. Tests that start a TvBox or a search undo both in finally, so the next test
 * finds the TV gone and the search port free.
 */
package com.jalmezo.multimobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.module.base.PortraitFragment;
import com.jalmezo.multimobile.module.ir.IRFragment;
import com.jalmezo.multimobile.module.keyboard.MiceIMEFragment;
import com.jalmezo.multimobile.module.mmshare.MediaShareActivity;
import com.jalmezo.multimobile.module.sensor.GameCtrlFragment;
import com.jalmezo.multimobile.module.sensor.TouchPadFragment;
import com.jalmezo.multimobile.player.PreferenceStore;
import com.jalmezo.multimobile.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The device screen, the home screen with its drawer, and settings, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application for this test run; preferences, system services and started activities are
     * all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app's launcher screen as the launcher does. */
    private DevStateActivity launch() {
        // The package manager's launch intent carries the launcher action and category, so the
        // screen starts as a launcher would start it rather than from a bare component intent.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the create, start and resume steps; idleFor then lets the screen's delayed
        // start-up work run before callers inspect it.
        DevStateActivity screen = Robolectric.buildActivity(DevStateActivity.class, launcher).setup().get();
        Host.idleFor(600);
        return screen;
    }

    /** Stops the screen's TV search, as leaving the screen does, and waits for its port. */
    private static void stopSearch(DevStateActivity screen) {
        // stopTvSearch is private to the screen, so it is reached by reflection; waiting for the
        // port afterwards lets the next search bind it again.
        ReflectionHelpers.callInstanceMethod(screen, "stopTvSearch");
        Host.awaitSearchPortFree();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the calling test at that
     * point.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The fragment now shown in home_container, or null when no page has been added yet.
     */
    private static Fragment page(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /** Searches from the device screen and returns the list of TVs found. */
    private static ListView searchTvs(DevStateActivity screen) {
        // The wait needs all three checks: the latest dialog must be an AlertDialog, have a list
        // and be showing, so a different dialog such as the not-found hint never ends it.
        screen.findViewById(R.id.search_tv).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void searchListsTheTvAndPickingItConnectsAndOpensHome() throws Exception {
        // The TvBox is started before launch so it is already answering when the search runs.
        TvBox tv = new TvBox("Living Room");
        tv.start();
        DevStateActivity screen = launch();
        try {
            ListView list = searchTvs(screen);
            assertEquals(1, list.getCount());
            assertEquals("Living Room&127.0.0.1", list.getItemAtPosition(0).toString());

            list.performItemClick(list.getChildAt(0), 0, 0);
            // The TV's IP appearing on the screen marks the end of connecting; the fields after it
            // are checked only once it shows, and both IPs are loopback because the TV runs in
            // this JVM.
            Host.idleUntil(() -> "127.0.0.1".equals(text(screen, R.id.tv_ip_value)), 10000);
            assertEquals("Living Room", text(screen, R.id.tv_name_value));
            assertEquals("127.0.0.1", text(screen, R.id.phone_ip_value));
            assertEquals(Build.MODEL, text(screen, R.id.phone_name_value));
            assertEquals("127.0.0.1", PreferenceStore.getLastConnectedTvIp(app));
            assertEquals("Living Room", PreferenceStore.getLastConnectedTvName(app));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_ip_value).getVisibility());
            // HomeActivity is started after the connection, with a delay, so the screen is idled
            // before the started intent is read.
            Host.idleFor(600);
            assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // Picking the same TV again while connected leaves one connection up.
            Host.awaitSearchPortFree();
            list = searchTvs(screen);
            list.performItemClick(list.getChildAt(0), 0, 0);
            // A started activity marks the second pick as handled; the sleep gives the TV side
            // time to accept any extra connection before it is counted, so a count of 1 shows that
            // no second one was opened.
            Host.idleUntil(() -> shadowOf(screen).getNextStartedActivity() != null, 10000);
            Thread.sleep(500);
            Host.idleFor(600);
            assertTrue(GlobalServiceManager.service.isConnected());
            assertEquals(1, tv.connections.get());
        } finally {
            // Disconnecting comes first, then stopping the search, which waits until the port is
            // free for the next test.
            Host.disconnectTv(tv);
            stopSearch(screen);
        }
    }

    @Test
    public void withNoTvTheNotFoundHintAppears() {
        // No TvBox is running, so the search can only end with the not-found dialog.
        DevStateActivity screen = launch();
        screen.findViewById(R.id.search_tv).performClick();
        // The dialog's message view must exist and the hint text must appear in its window before
        // the checks below run.
        Host.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(android.R.id.message) != null
                    && Host.findByText(dialog.getWindow().getDecorView(), app.getString(R.string.tv_dev_not_find_hint)) != null;
        }, 10000);
        // Besides the dialog, the screen's own window also shows the not-found text.
        assertNotNull(Host.findByText(screen.getWindow().getDecorView(), app.getString(R.string.tv_dev_not_find)));
        stopSearch(screen);
    }

    @Test
    public void withTheSearchPortTakenTheSearchFailsAndEnds() throws Exception {
        // The test holds port 8009 for the whole try block, so the screen's search cannot bind it;
        // the socket is closed on leaving the block.
        try (DatagramSocket taken = new DatagramSocket(8009)) {
            DevStateActivity screen = launch();
            screen.findViewById(R.id.search_tv).performClick();
            Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && Host.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.tv_dev_not_find_hint)) != null, 10000);
            // tvSearcher is the screen's private search thread; after a 3000 ms join it must have
            // ended on its own, not stayed running after the failure.
            Thread searcher = ReflectionHelpers.getField(screen, "tvSearcher");
            searcher.join(3000);
            assertFalse(searcher.isAlive());
        }
    }

    /** The device screen's threads that started after the given ones. */
    private static long screenThreads(Set<Thread> before) {
        // Counts live threads absent from the snapshot whose stack holds a frame of a class nested
        // in DevStateActivity, whose names begin with the outer name and a dollar sign. A Runnable
        // declared inside the screen, for example, runs as DevStateActivity$1, so a thread
        // executing it is counted.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> !before.contains(thread.getKey()))
                .filter(thread -> Arrays.stream(thread.getValue())
                        .anyMatch(frame -> frame.getClassName().startsWith(DevStateActivity.class.getName() + "$")))
                .count();
    }

    @Test
    public void resumingTheDeviceScreenKeepsOneReconnectWaitThatEndsWithIt() {
        // The snapshot is taken before the screen exists, so threads left by earlier tests are
        // never counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<DevStateActivity> screen = Robolectric.buildActivity(DevStateActivity.class, launcher).setup();
        Host.idleFor(600);
        // Three pause and resume rounds; exactly one counted thread afterwards shows that resuming
        // does not add another wait each time.
        for (int i = 0; i < 3; i++) {
            screen.pause().resume();
            Host.idleFor(600);
        }
        assertEquals(1, screenThreads(before));
        // After destroy the count must reach 0 within 3000 ms, so the wait ends with the screen.
        screen.pause().stop().destroy();
        Host.idleUntil(() -> screenThreads(before) == 0, 3000);
    }

    @Test
    public void aTvThatResetsTheConnectionIsShownGone() throws Exception {
        // The test listens on port 8001 itself, so the app's TV connection lands on this socket.
        try (ServerSocket tvPort = new ServerSocket(8001)) {
            DevStateActivity screen = launch();
            // Asks the service to open the device directly, without a search, so accept below
            // receives the app's connection.
            new ServiceLauncher(app).requestOpenDevice("127.0.0.1", "Living Room");
            Socket tv = tvPort.accept();
            View tvIp = screen.findViewById(R.id.tv_ip_value);
            Host.idleUntil(() -> tvIp.getVisibility() == View.VISIBLE, 10000);
            // A linger time of 0 makes close reset the TCP connection rather than end it normally,
            // so the app sees a reset and must hide the TV's IP.
            tv.setSoLinger(true, 0);
            tv.close();
            Host.idleUntil(() -> tvIp.getVisibility() == View.INVISIBLE, 10000);
        }
    }

    @Test
    public void backAfterReturningFromSettingsClosesHome() {
        // No TV is connected here; the test covers only page and back handling.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Host.idle();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Each round selects settings, then runs the lifecycle of leaving home for another
        // activity and coming back, twice in a row.
        for (int i = 0; i < 2; i++) {
            home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.setting));
            controller.pause().stop().restart().start().resume();
            Host.idle();
        }
        assertTrue(page(home) instanceof IRFragment);
        // A single back must finish home, so the round trips leave nothing for back to undo first.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void autoConnectReconnectsToTheSavedTvOnceFound() throws Exception {
        // commit writes synchronously, so the setting is in place before the screen reads it on
        // launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autoConnect", true).commit();
        // The saved TV matches the TvBox's name and loopback address, so the search can find the
        // saved TV again.
        PreferenceStore.saveLastConnectedTv(app, "127.0.0.1", "Living Room");
        TvBox tv = new TvBox("Living Room");
        tv.start();
        DevStateActivity screen = launch();
        try {
            // Launching alone does not connect; only the search click below lets auto-connect find
            // and connect to the saved TV without a pick from the list.
            assertFalse(GlobalServiceManager.service.isConnected());
            screen.findViewById(R.id.search_tv).performClick();
            Host.idleUntil(() -> GlobalServiceManager.service.isConnected()
                    && "Living Room".equals(text(screen, R.id.tv_name_value)), 15000);
        } finally {
            Host.disconnectTv(tv);
            stopSearch(screen);
        }
    }

    @Test
    public void drawerOpensEveryPage() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With an accelerometer registered, the sensor page can be opened like the others.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TvBox tv = Host.connectTv();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Host.idle();
            assertTrue(page(home) instanceof IRFragment);
            // Touching "Vol +" on the IR page and receiving its key at the TV shows that home is
            // connected before the drawer is tried.
            Host.touch(Host.findByText(home.findViewById(R.id.view_flipper), "Vol +"), MotionEvent.ACTION_DOWN, 5, 5);
            assertEquals("key 115", tv.received.poll(5, TimeUnit.SECONDS));

            NavigationView drawer = home.findViewById(R.id.nav_view);
            // The item at index 4 is voice_ctrl and is hidden, yet selecting it still opens a
            // page.
            assertFalse(drawer.getMenu().getItem(4).isVisible());
            assertEquals(R.id.voice_ctrl, drawer.getMenu().getItem(4).getItemId());
            // Parallel arrays: selecting ids[i] must show a page of class pages[i].
            int[] ids = {R.id.touch_virtual, R.id.mouse_keyboard_ctrl, R.id.sensor_touch_ctrl, R.id.voice_ctrl};
            Class<?>[] pages = {TouchPadFragment.class, MiceIMEFragment.class, GameCtrlFragment.class, PortraitFragment.class};
            for (int i = 0; i < ids.length; i++) {
                home.onNavigationItemSelected(drawer.getMenu().findItem(ids[i]));
                Host.idle();
                assertEquals(pages[i], page(home).getClass());
            }

            // Media share goes through the menu and starts its own activity instead of replacing
            // the page.
            drawer.getMenu().performIdentifierAction(R.id.media_share, 0);
            assertEquals(MediaShareActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            // Returning to the IR page makes it the current page that the settings intent names
            // below.
            home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.ir_ctrl));
            // "Music player" with no music chosen only hints, and home stays on its page.
            home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.about));
            Host.idleFor(400);
            assertEquals(app.getString(R.string.choose_musics_hint), ShadowToast.getTextOfLatestToast());
            home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.setting));
            Intent settings = shadowOf(home).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
            // cur_fg carries the simple class name of the page open when settings was chosen.
            assertEquals("IRFragment", settings.getStringExtra("cur_fg"));

            // start_fg names the first page by simple class name, opening home straight on the
            // keyboard page.
            Intent deepLink = new Intent(app, HomeActivity.class).putExtra("start_fg", "MiceIMEFragment");
            HomeActivity linked = Robolectric.buildActivity(HomeActivity.class, deepLink).setup().get();
            Host.idle();
            assertTrue(page(linked) instanceof MiceIMEFragment);
        } finally {
            Host.disconnectTv(tv);
        }
    }

    @Test
    public void settingsUpReturnsToThePageWithTheChoiceSaved() {
        // Read before opening settings so the check below holds whatever the stored value is.
        int usedSensitivity = PreferenceStore.getSensitivity(app);
        HomeActivity touchScreen = Host.openPage(R.id.touch_virtual);
        touchScreen.onNavigationItemSelected(((NavigationView) touchScreen.findViewById(R.id.nav_view)).getMenu().findItem(R.id.setting));
        Intent intent = shadowOf(touchScreen).getNextStartedActivity();
        // Settings is built from the very intent home started, so it receives home's cur_fg.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Host.idle();
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.home_container);
        assertFalse(prefs.findPreference("useDefaultMediaFiles").isEnabled());
        SeekBarPreference sensitivity = (SeekBarPreference) prefs.findPreference("sensitivity");
        assertEquals(usedSensitivity, sensitivity.getValue());
        // Setting the value on the preference writes it straight to the store that PreferenceStore
        // reads.
        sensitivity.setValue(80);
        assertEquals(80, PreferenceStore.getSensitivity(app));

        // Up must start HomeActivity naming the page settings came from and finish settings, and
        // home rebuilt from that intent opens on that page.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("TouchPadFragment", back.getStringExtra("start_fg"));
        assertTrue(settings.isFinishing());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, back).setup().get();
        Host.idle();
        assertTrue(page(home) instanceof TouchPadFragment);
    }

    @Test
    public void lostNetworkInFrontOpensTheDeviceScreen() {
        // A process entry with this process's pid at foreground importance makes the app count as
        // in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                "com.jalmezo.multimobile", android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        // A null active network means no connection once the change broadcast arrives.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        // The device screen is started by action and carries networkChange set to true.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("com.jalmezo.action.app.DevStateActivity", opened.getAction());
        assertTrue(opened.getBooleanExtra("networkChange", false));

        // Opening the screen with that intent must show the no-network dialog.
        Robolectric.buildActivity(DevStateActivity.class, opened).setup();
        Host.idleFor(600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Host.findByText(dialog.getWindow().getDecorView(), app.getString(R.string.no_network_hint)));
    }
}
