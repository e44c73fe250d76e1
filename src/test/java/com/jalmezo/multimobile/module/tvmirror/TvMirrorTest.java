/*
 * Follows the TV mirror from the home screen's drawer to the mirror screen and its key buttons,
 * with a TV box connected. The intent that the drawer item starts is checked, then used to build
 * TvMirrorActivity. The activity is turned to landscape and must keep playing the stream. The TV
 * is disconnected in finally before the last check, so the final button press runs with no TV and
 * must start the device-state screen and close the mirror.
 */
package com.jalmezo.multimobile.module.tvmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;

import com.jalmezo.multimobile.Host;
import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.HomeActivity;
import com.jalmezo.multimobile.setting.SettingsActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.Util;

import java.util.concurrent.TimeUnit;

import tvbox.TvBox;

/** The mirror job as the home screen drives it: the TV's stream opens the mirror screen. */
@RunWith(RobolectricTestRunner.class)
public class TvMirrorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mirrorOpensTheTvStreamAndItsButtonsSendKeys() throws Exception {
        TvBox tv = Host.connectTv();
        // Declared outside the try so the screen is still reachable after the TV is disconnected.
        Intent mirror;
        TvMirrorActivity screen;
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            Host.idle();
            NavigationView drawer = home.findViewById(R.id.nav_view);
            // Calls the home screen's item handler directly with the mirror item instead of
            // opening the drawer.
            home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.tv_mirror));
            Host.idle();

            // The mirror's start intent is read from the application's record of started
            // activities.
            mirror = shadowOf(app).getNextStartedActivity();
            assertEquals("org.videolan.vlc.gui.video.PLAY_FROM_VIDEOGRID", mirror.getAction());
            assertEquals(TvMirrorActivity.class.getName(), mirror.getComponent().getClassName());
            assertEquals("rtsp://127.0.0.1:8554/720x400.live", mirror.getStringExtra("itemLocation"));
            // Home, with no page current after the mirror, still opens settings from its toolbar.
            shadowOf(home).clickMenuItem(R.id.action_settings);
            Intent settings = shadowOf(app).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
            assertNull(settings.getStringExtra("cur_fg"));

            ActivityController<TvMirrorActivity> controller = Robolectric.buildActivity(TvMirrorActivity.class, mirror).setup();
            Host.idle();
            // The upright phone turns to the landscape that the mirror asks for.
            assertEquals(Configuration.ORIENTATION_PORTRAIT, app.getResources().getConfiguration().orientation);
            // Changing the qualifiers doesn't affect the running activity until
            // configurationChange() applies them. That call can recreate the activity, so
            // controller.get() is read only afterwards.
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            Host.idle();
            screen = controller.get();
            assertFalse(screen.isFinishing());
            assertTrue(Util.getLibVlcInstance(screen).isPlaying());

            // A tap shows the buttons; they hide on their own after 3 seconds.
            View buttons = screen.findViewById(R.id.multiple_actions_basic);
            // A DOWN/UP pair on the decor view is the tap; the buttons must be visible right after
            // it.
            Host.touch(screen.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 100, 100);
            Host.touch(screen.getWindow().getDecorView(), MotionEvent.ACTION_UP, 100, 100);
            assertEquals(View.VISIBLE, buttons.getVisibility());
            // 3100 ms passes the 3 second hide delay with 100 ms to spare.
            Host.idleFor(3100);
            assertEquals(View.INVISIBLE, buttons.getVisibility());
            screen.findViewById(R.id.vol_add).performClick();
            // Each button press must put one key message on the TV's queue within 5 seconds.
            assertEquals("key 115", tv.received.poll(5, TimeUnit.SECONDS));
            View channelUp = screen.findViewById(R.id.ch_add);
            // The channel-up button's title comes from the channel_up string resource.
            assertEquals(app.getString(R.string.channel_up), ((FloatingActionButton) channelUp).getTitle());
            Host.idle();
            channelUp.performClick();
            assertEquals("key 402", tv.received.poll(5, TimeUnit.SECONDS));
        } finally {
            Host.disconnectTv(tv);
        }

        // The TV is disconnected by now; the volume-down press must start the device-state screen
        // by its action and finish the mirror.
        screen.findViewById(R.id.vol_reduce).performClick();
        Host.idle();
        assertEquals("com.jalmezo.action.app.DevStateActivity", shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }
}
