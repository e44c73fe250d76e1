/*
 * Hosts the navigation drawer and swaps control pages into one container. On every resume it picks
 * the page named by the "start_fg" extra, or the IR page when the extra is absent. Page items go
 * through selectMenuItem and replaceFragment. Other items open settings, media share, the music
 * launcher or the device-state screen. The TV mirror item plays an RTSP stream from the connected
 * device through LibVLC. VlcEventHandler then watches player events, closes the loading dialog and
 * hands off to TvMirrorActivity once a video output appears. currentFragment records the hosted
 * page, which is used for key forwarding and the settings "cur_fg" extra.
 */
package com.jalmezo.multimobile.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.base.PortraitFragment;
import com.jalmezo.multimobile.module.ir.IRFragment;
import com.jalmezo.multimobile.module.keyboard.MiceIMEFragment;
import com.jalmezo.multimobile.module.mmshare.MediaShareActivity;
import com.jalmezo.multimobile.module.mmshare.music.MusicLauncher;
import com.jalmezo.multimobile.module.sensor.GameCtrlFragment;
import com.jalmezo.multimobile.module.sensor.TouchPadFragment;
import com.jalmezo.multimobile.module.tvmirror.TvMirrorActivity;
import com.jalmezo.multimobile.setting.SettingsActivity;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Util;
import org.videolan.vlc.ApkDownThd;
import org.videolan.vlc.LibVlcException;
import org.videolan.vlc.WeakHandler;

/**
 * 应用主页面
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    private final String tag = "HomeActivity";
    /**
     * Set by selectMenuItem for the five page items and cleared when the drawer or options menu
     * leaves for another screen; onKeyDown forwards keys only while it is a MiceIMEFragment.
     */
    private Fragment currentFragment = null;
    /**
     * Created on the first mirror request in playMrl and reused by later ones.
     */
    private LibVLC libVlc;
    private EventHandler eventHandler;
    /**
     * Added to eventHandler in playMrl; each message carries the event code under "event" and any
     * payload under "data".
     */
    private final Handler vlcHandler = new VlcEventHandler(this);
    /**
     * Non-null only while the loading dialog is up; showLoading(false) dismisses it and clears the
     * reference.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(tag, "---onCreate---");
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Hides the drawer entry at index 4, the fifth item in menu order.
        MenuItem menuItem = navigationView.getMenu().getItem(4);
        menuItem.setVisible(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(tag, "---onStart---");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(tag, "---onStart---");
        // The page chosen below takes the place of the one shown before leaving, so returning
        // never stacks another entry for back to walk through.
        getSupportFragmentManager().popBackStack();
        Intent intent = getIntent();
        if (intent != null) {
            // The extra holds a fragment's simple class name, such as "IRFragment". getIntent
            // returns the starting Intent until setIntent replaces it, so the same page is chosen
            // on every resume.
            String selectItem = intent.getStringExtra("start_fg");
            Logger.log(tag, "---startFg:" + selectItem);
            if (selectItem != null) {
                // Each branch checks the matching drawer item before building the page, so the
                // highlight follows the page shown; return skips the IR fallback below.
                if (selectItem.equals(IRFragment.class
                        .getSimpleName())) {
                    navigationView.setCheckedItem(R.id.ir_ctrl);
                    selectMenuItem(R.id.ir_ctrl);
                    return;
                } else if (selectItem.equals(GameCtrlFragment.class
                        .getSimpleName())) {
                    navigationView.setCheckedItem(R.id.sensor_touch_ctrl);
                    selectMenuItem(R.id.sensor_touch_ctrl);
                    return;
                } else if (selectItem.equals(MiceIMEFragment.class
                        .getSimpleName())) {
                    navigationView.setCheckedItem(R.id.mouse_keyboard_ctrl);
                    selectMenuItem(R.id.mouse_keyboard_ctrl);
                    return;
                } else if (selectItem.equals(TouchPadFragment.class
                        .getSimpleName())) {
                    navigationView.setCheckedItem(R.id.touch_virtual);
                    selectMenuItem(R.id.touch_virtual);
                    return;
                } else if (selectItem.equals(PortraitFragment.class
                        .getSimpleName())) {
                    navigationView.setCheckedItem(R.id.voice_ctrl);
                    selectMenuItem(R.id.voice_ctrl);
                    return;
                }
            }
        }
        // No extra, an unknown name, or a fragment not listed above all fall back to the IR page;
        // this runs on every resume, so returning to the activity always rebuilds a fresh
        // fragment in place of the last one.
        navigationView.setCheckedItem(R.id.ir_ctrl);
        selectMenuItem(R.id.ir_ctrl);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Log.d(tag, "onBackPressed--- " + getSupportFragmentManager()
                    .getBackStackEntryCount());
            int entryCount = getSupportFragmentManager().getBackStackEntryCount();
            // Every replaceFragment adds one entry, so a count of one means only the visible page
            // is left. At one or zero the activity closes instead of emptying the container.
            if (entryCount <= 1) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // currentFragment is null after leaving for settings, media share or mirror; settings
            // then gets no "cur_fg" and its Up only closes it.
            Intent intent = new Intent(this,
                    SettingsActivity.class);
            // A simple class name such as "TouchPadFragment", the same form onResume accepts in
            // "start_fg".
            String curFg = currentFragment == null ? null : currentFragment.getClass().getSimpleName();
            Logger.log(tag, "---cur title:" + curFg);
            intent.putExtra("cur_fg", curFg);
            startActivity(intent);
            // Cleared because the page is being left; the next onResume builds a new one through
            // selectMenuItem.
            currentFragment = null;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        selectMenuItem(id);
        // Returning true makes the navigation view show the touched item as selected.
        return true;
    }

    private void selectMenuItem(int id) {
        // Set only by the five page cases; the cases that open another screen return before
        // replaceFragment.
        Fragment fragment = null;
        switch (id) {
            case R.id.ir_ctrl:
                drawer.closeDrawer(GravityCompat.START);
                fragment = new IRFragment();
                toolbar.setTitle(R.string.ir_ctrl);
                setTitle(R.string.ir_ctrl);
                currentFragment = fragment;
                break;
            case R.id.voice_ctrl:
                drawer.closeDrawer(GravityCompat.START);
                fragment = new PortraitFragment();
                toolbar.setTitle(R.string.voice_ctrl);
                currentFragment = fragment;
                break;
            case R.id.touch_virtual:
                drawer.closeDrawer(GravityCompat.START);
                toolbar.setTitle(R.string.touch_screen);
                fragment = new TouchPadFragment();
                setTitle(R.string.touch_screen);
                currentFragment = fragment;
                break;
            case R.id.mouse_keyboard_ctrl:
                drawer.closeDrawer(GravityCompat.START);
                toolbar.setTitle(R.string.mouse_with_keyboard);
                fragment = new MiceIMEFragment();
                setTitle(R.string.mouse_with_keyboard);
                currentFragment = fragment;
                break;
            case R.id.sensor_touch_ctrl:
                drawer.closeDrawer(GravityCompat.START);
                toolbar.setTitle(R.string.sensor_touch);
                fragment = new GameCtrlFragment();
                setTitle(R.string.sensor_touch);
                currentFragment = fragment;
                break;
            case R.id.tv_mirror:
                drawer.closeDrawer(GravityCompat.START);
                // Mirroring needs both a bound service and a live device connection; otherwise the
                // user is sent to the device-state screen.
                if (GlobalServiceManager.service != null && GlobalServiceManager.service
                        .isConnected()) {
                    Logger.log(tag, "---tv mirror device connected");
                    toolbar.setTitle(R.string.tv_mirror);
                    // The IP comes from the bound service, so the stream always targets the
                    // currently connected device on port 8554.
                    String address = "rtsp://" + GlobalServiceManager.service
                            .getConnectedIp() + ":8554/720x400.live";
                    Logger.log(tag, "---API larger than 17----Play mediaURL: " + address);
                    // This only starts playback; the switch to TvMirrorActivity comes later, from
                    // VlcEventHandler, once a video output is reported.
                    playMrl(address);
                } else {
                    Snackbar.make(navigationView, R.string.no_connected_hint, Snackbar.LENGTH_SHORT)
                            .show();
                    // Leaves after one second, so the Snackbar is drawn and the UI is not frozen.
                    navigationView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MinaApp.startDevStateActivity(HomeActivity.this);
                            finish();
                        }
                    }, 1000);
                }
                // Cleared in both branches, since mirroring hosts no page in the container.
                currentFragment = null;
                return;
            case R.id.media_share:
                drawer.closeDrawer(GravityCompat.START);
                toolbar.setTitle(R.string.media_share);
                Logger.log(tag, "---picture_share---");
                // Checks media share in the drawer although the page in home_container stays the
                // same.
                navigationView.setCheckedItem(id);
                startActivity(new Intent(this, MediaShareActivity.class));
                currentFragment = null;
                return;
            case R.id.setting:
                drawer.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(this,
                        SettingsActivity.class);
                // Same rule as the options menu: no "cur_fg" while currentFragment is null.
                String curFg = currentFragment == null ? null : currentFragment.getClass().getSimpleName();
                Logger.log(tag, "---cur title:" + curFg);
                intent.putExtra("cur_fg", curFg);
                startActivity(intent);
                currentFragment = null;
                return;
            case R.id.about:
                drawer.closeDrawer(GravityCompat.START);
                // Delays the launch by 350 ms, after the drawer has begun closing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicLauncher.launch(HomeActivity.this);
                    }
                }, 350);
                // currentFragment is left as it was, so key forwarding still targets the hosted
                // page.
                return;
            default:
        }
        replaceFragment(fragment);
    }

    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fmt = getSupportFragmentManager().beginTransaction();
        // Each swap pushes one back-stack entry; onBackPressed counts these entries and onResume
        // pops one.
        fmt.addToBackStack(null);
        fmt.replace(R.id.home_container, fragment);
        // commit schedules the swap on the main thread rather than running it at once.
        fmt.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(tag, "---onKeyDown:keyCode = " + keyCode);
        // Keys reach the keyboard page only through this forward. The event still goes to the
        // superclass afterwards, so keys such as BACK keep their default handling.
        if (currentFragment != null && (currentFragment instanceof MiceIMEFragment)) {
            Logger.log(tag, "---onKeyDown home activity:keyCode = " + keyCode);
            ((MiceIMEFragment) currentFragment).onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @SuppressLint("HandlerLeak")
    private class VlcEventHandler extends WeakHandler<Context> {
        VlcEventHandler(Context owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // A message without the key reads as 0 through Bundle.getInt.
            int event = bundle.getInt("event");

            switch (event) {
                case EventHandler.MediaPlayerPlaying:
                    Logger.log("vlc", "---MediaPlayerPlaying---");
                    libVlc.setAudioTrack(libVlc.getAudioTrack());
                    break;
                case EventHandler.MediaPlayerPaused:
                    Logger.log("vlc", "---MediaPlayerPaused---");
                    break;
                case EventHandler.MediaPlayerStopped:
                    Logger.log("vlc", "---MediaPlayerStopped---");
                    break;
                case EventHandler.MediaPlayerEndReached:
                    Logger.log("vlc", "---MediaPlayerEndReached---");
                    // Unregisters so events from the finished stream stop arriving here; the next
                    // playMrl registers again.
                    eventHandler.removeHandler(vlcHandler);
                    showLoading(false);
                    break;
                case EventHandler.MediaPlayerVout:
                    Logger.log("vlc", "---handle vout---");
                    // Count of video outputs; only a positive count, meaning at least one output
                    // exists, hands off to the mirror screen.
                    final int voutCount = bundle.getInt("data");
                    if (voutCount > 0) {
                        launchTvMirror();
                    }
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    Logger.log(tag, "---handle MediaPlayerEncounteredError---");
                    eventHandler.removeHandler(vlcHandler);
                    showLoading(false);
                    libVlc.setAudioTrack(-1);
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    final float pos = bundle.getFloat("data");
                    // Any position update closes the loading dialog; showLoading(false) does
                    // nothing when the dialog is already gone.
                    showLoading(false);
                    libVlc.setAudioTrack(libVlc.getAudioTrack());
                    Logger.log("vlc", "---handle MediaPlayerPositionChanged---");
                    break;
                case EventHandler.MediaParsedChanged:
                    Logger.log("vlc", "---MediaParsedChanged----");
                    break;
                default:
                    Logger.log(tag, "---Event not handled---");
                    break;
            }
        }
    }

    private void showLoading(boolean show) {
        if (show) {
            progressDialog = new ProgressDialog(this);
            Window win = progressDialog.getWindow();
            // getWindow may return null, and the centering is then skipped.
            if (win != null) {
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.gravity = Gravity.CENTER;
                win.setAttributes(lp);
            }
            // The user cannot dismiss the dialog. Only an end, error, position or video-output
            // event, or a failed LibVLC start, closes it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.loading);
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void launchTvMirror() {
        Logger.log(tag, "---Obtained video track");
        // Takes the first entry of LibVLC's media list as the address handed to TvMirrorActivity.
        String mediaURL = libVlc.getMediaList()
                .getMRL(0);
        // Unregistered before the hand-off, so later player events are not handled by this
        // activity.
        eventHandler.removeHandler(vlcHandler);
        TvMirrorActivity.start(getApplicationContext(), mediaURL, "", 0, true);
        showLoading(false);
    }

    private void playMrl(String mediaURL) {
        Logger.log(tag, "---address = " + mediaURL);
        // The dialog opens before LibVLC is created, so it covers that setup as well as waiting
        // for the stream.
        showLoading(true);
        // If creating the instance throws, the loading dialog closes and nothing is played.
        if (libVlc == null) {
            // Fetches LibVLC's native library package when this phone's CPU lacks it.
            ApkDownThd.execThread(getApplicationContext());
            try {
                libVlc = Util.getLibVlcInstance(getApplicationContext());
            } catch (LibVlcException e) {
                e.printStackTrace();
                showLoading(false);
                return;
            }
        }
        // Fetched once and reused, so each call adds vlcHandler to the same event source.
        if (eventHandler == null) {
            eventHandler = EventHandler.getInstance();
        }
        // Registered on every call; removed at the hand-off, at the stream's end or on its error.
        eventHandler.addHandler(vlcHandler);
        Logger.log(tag, "---playMRL:" + mediaURL);
        libVlc.playMRL(mediaURL);
    }
}
