/*
 * Shows whether the phone is linked to a TV device, lets the user search for devices and pick one,
 * and can reopen the last connected device on its own. Each resume with a network posts a task 500
 * ms later that registers a connection listener on GlobalServiceManager.service, reacts to a
 * "networkChange" intent flag and starts a polling thread for auto-reconnect. The search button
 * runs a DeviceSearchThread, waits three seconds on a worker thread, reads the devices the service
 * holds, then offers them in a dialog on the main thread. The search thread sets tvFound, which
 * the reconnect thread polls. Dialogs and views are only touched through mainHandler or
 * main-thread callbacks.
 */
package com.jalmezo.multimobile.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.device.DeviceSearchThread;
import com.jalmezo.multimobile.device.service.ConnectionListener;
import com.jalmezo.multimobile.device.service.MultiService;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.util.LoadingDialog;
import com.jalmezo.multimobile.util.network.NetworkUtils;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.player.PreferenceStore;
import com.jalmezo.multimobile.setting.SettingsActivity;

public class DevStateActivity extends AppCompatActivity {
    private final String tag = "DevStateActivity";

    @BindView(R.id.search_tv) FloatingActionButton mFloatingActionButton;
    @BindView(R.id.tv_ip_value) TextView tvIpTx;
    @BindView(R.id.tv_name_value) TextView tvNameTx;
    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.phone_ip_value) TextView phoneIpTx;
    @BindView(R.id.phone_name_value) TextView phoneNameTx;
    @BindView(R.id.connection_view) ImageView connectorView;

    /**
     * Static, so every instance shares it; the search worker writes it and the main-thread
     * runnable it posts reads it. Values are the "name&ip" strings shown in the device dialog.
     */
    private static LongSparseArray<String> tvDevices;
    /**
     * Static flag checked by showNetworkDialog, so callbacks that arrive while the screen is in
     * the background show no dialog. Cleared in onResume and set in onPause and onStop.
     */
    private static boolean isPaused = false;

    /**
     * Spinner shown for the three-second search wait.
     */
    private LoadingDialog progressIndicator;
    /**
     * Created during construction on the main thread, so runnables posted here run on the UI
     * thread; worker and search threads use it for all view and dialog work, and for the 500 ms
     * delays.
     */
    private Handler mainHandler = new Handler();
    /**
     * The network or not-found dialog now on screen, or null; showNetworkDialog checks it so at
     * most one is shown at a time.
     */
    private AlertDialog networkDialog;

    /**
     * Set in onCreateOptionsMenu; updateConnectState uses it to show or hide the control page
     * item, so the menu must exist before that method runs.
     */
    private Menu optionsMenu;
    /**
     * Asks for a device to be opened by IP and name.
     */
    private ServiceLauncher tvConnector;
    /**
     * The running search thread, or null after stopTvSearch; a new one is started only when this
     * one is missing or finished.
     */
    private DeviceSearchThread tvSearcher;
    /**
     * Written by the search thread and polled by the reconnect thread.
     */
    private volatile boolean tvFound = false;
    /** The reconnect poll; one at a time, it ends with the screen. */
    private Thread reconnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        Logger.log(tag, "---onCreate---");

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both helpers keep this activity as their context and live as long as the screen.
        tvConnector = new ServiceLauncher(this);
        progressIndicator = new LoadingDialog(this );
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared before the network check so the dialog below is allowed to show.
        isPaused = false;
        // Without a network the listener is not registered and no reconnect poll starts; both
        // happen on a later resume once a network is up.
        if(!NetworkUtils.isNetworkConnected(this)) {
            showNetworkDialog(R.string.no_network, R.string.no_network_hint);
        } else {
            initConnection();
        }
    }

    /**
     * Register the service call back and reopen last connected device if necessary;
     */
    private void initConnection() {
        //Register the service call back.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Register the service call back.
                GlobalServiceManager.service.setListener(new ConnectionListener() {
                    @Override
                    public void onConnectionChanged(boolean isConnected) {
                        Logger.log(tag,"---setIServiceCallback updateConnectState---");
                        updateConnectState(isConnected, true);
                    }
                });

                //Receive notification of network change.
                Intent intent = getIntent();
                if (intent != null) {
                    // Missing extra reads as false. When it is true the views are refreshed with
                    // isOpenControlPage false, so no control page is opened from this path.
                    boolean isNetworkChanged = intent.getBooleanExtra("networkChange", false);
                    Logger.log(tag,"---networkChange:"+isNetworkChanged);
                    if (isNetworkChanged) {
                        //The status of connection may change, update it.
                        if (GlobalServiceManager.service.isConnected()) {
                            updateConnectState(true, false);
                        } else {
                            Snackbar.make(mToolbar, R.string.network_disconnected, Snackbar.LENGTH_SHORT).show();
                            updateConnectState(false, false);
                        }
                    }
                }
                //Reconnect last connected device if necessary.
                reconnectLastDevice();
            }
        }, 500);
    }

    /**
     * getIntent in initConnection returns the intent stored here, so the networkChange flag is
     * read from the most recent one.
     */
    @Override
    public void setIntent(Intent newIntent) {
        // Save the new intent.
        super.setIntent(newIntent);
    }

    /**
     * Start to search the tv devices.
     * After the 3 seconds, show the result of search or error dialog.
     */
    private void startTvSearch() {
        // Spinner goes up on the main thread before the worker starts and comes down in the posted
        // runnable.
        progressIndicator.setLoading(true, R.string.search_tv_dev);

        (new Thread(new Runnable() {

            public void run() {
                // Discovery runs on its own thread; this worker only waits, then reads the result.
                startTvSearchListener();

                try {
                    // Fixed three-second wait; an interrupt is only logged and the devices are
                    // read early.
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Whatever the service holds after the wait, written to the static field before
                // the runnable that reads it is posted.
                tvDevices = GlobalServiceManager.service.getDevices();

                mainHandler.post( new Runnable(){

                    public void run() {
                        progressIndicator.setLoading(false);
                        // Null and empty are treated alike: a snackbar plus the not-found dialog,
                        // which showNetworkDialog may drop when paused or when one is already
                        // showing.
                        if (tvDevices == null || (tvDevices.size() == 0)) {

                            Snackbar.make(mFloatingActionButton, R.string.tv_dev_not_find, Snackbar.LENGTH_SHORT).show();
                            showNetworkDialog(R.string.tv_dev_not_find, R.string.tv_dev_not_find_hint);
                        } else {
                            showTvDeviceList();
                        }
                    }
                });
            }
        })).start();
    }

    private void showTvDeviceList() {
        // Each entry is expected to look like "name&ip", the same format the finder logs; an entry
        // without '&' throws on index [1].
        //Initialize the device name list.
        final CharSequence[] devices = new CharSequence[tvDevices.size()];
        // Entries are copied in LongSparseArray index order, which is ascending key order.
        for (int i = 0; i < tvDevices.size(); i++) {
            devices[i] = tvDevices.valueAt(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(devices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which indexes this snapshot array, so later changes to tvDevices cannot shift
                // the picked entry. For example "A&B" gives the name "A" and the IP "B".
                String device = devices[which].toString();
                String devName = device.split("&")[0];
                String tvIp = device.split("&")[1];

                Logger.log(tag, "---tvIp = " + tvIp + ", devName = " + devName);
                Logger.log(tag, "---closeDevConnect");
                // The current device is closed before the chosen one is requested, then the search
                // thread is asked to stop.
                GlobalServiceManager.service.closeDevice();
                tvConnector.requestOpenDevice(tvIp, devName);
                stopTvSearch();
            }
        });

        builder.setTitle(R.string.tv_dev_list);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.create().show();
    }

    @OnClick(R.id.search_tv)
    public void searchTvDeviceList() {
        startTvSearch();
    }

    private void updateConnectState(boolean connected, boolean isOpenControlPage) {
        // The four text views and the control page item all follow the same flag.
        tvIpTx.setVisibility(connected ? View.VISIBLE : View.INVISIBLE );
        tvNameTx.setVisibility(connected ? View.VISIBLE : View.INVISIBLE );
        phoneNameTx.setVisibility(connected ? View.VISIBLE : View.INVISIBLE );
        phoneIpTx.setVisibility(connected ? View.VISIBLE : View.INVISIBLE );
        connectorView.setImageResource(connected ? R.color.connected_color : android.R.color.darker_gray);
        optionsMenu.findItem(R.id.id_control_page).setVisible(connected);

        if(connected) {
            // Update connecting state.
            tvIpTx.setText(MultiService.ConnectionInfo.remoteIp);
            tvNameTx.setText(MultiService.ConnectionInfo.remoteName);
            phoneIpTx.setText(MultiService.ConnectionInfo.localName);
            phoneNameTx.setText(MultiService.ConnectionInfo.localModel);
            // True only for changes reported by the service listener; the networkChange path
            // passes false, so the control page opens only after a live connect.
            if (isOpenControlPage) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openHome();
                    }
                },500);
            }
        } else {
            connectorView.setImageResource(android.R.color.darker_gray);
            Logger.log(tag,"---closeDevConnect：updateConnectState---");
            // On disconnect the service's device is closed as well, not just the views reset.
            GlobalServiceManager.service.closeDevice();
        }
    }

    private void openHome() {
        Intent intent =  new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, late callbacks such as onSearchFailed show no dialog.
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isPaused = true;
        Logger.log(tag,"---onStop---");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(tag,"---onDestroy---");
    }

    /**
     * Show dialog when network cannot use.
     * Add set network button for user to change the network.
     */
    private void showNetworkDialog(int titleRes, int messageRes) {
        Logger.log(tag, "---jumpToSetNetWork---");
        // If the screen is paused or finishing, or a dialog is showing, the call does nothing and
        // its title and message are dropped. A dialog cancelled with back leaves networkDialog set
        // but not showing, so a new one can still be built.
        if (!isPaused && !isFinishing() && ((networkDialog == null) || !networkDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleRes);
            builder.setMessage(messageRes);
            builder.setCancelable(true);
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Both buttons clear the field so the next call can create a fresh dialog.
                    if (networkDialog != null) {
                        networkDialog.dismiss();
                        networkDialog = null;
                    }
                }
            });
            builder.setPositiveButton(R.string.set_network, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(networkDialog != null){
                        networkDialog.dismiss();
                        networkDialog = null;
                    }
                    // Opens the system Wi-Fi settings through the platform action string.
                    DevStateActivity.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                }
            });
            networkDialog = builder.create();

            // Checked again just before showing, because the activity may have started finishing
            // after the first test.
            if (isFinishing()) {
                networkDialog.dismiss();
                networkDialog = null;
            } else {
                networkDialog.show();
            }
        }
    }

    /**
     * Reopen the last connected device when it has been found and the set is true.
     */
    private void reconnectLastDevice() {
        // Only one poll thread runs at a time; while the last one is alive, a new resume adds no
        // second one.
        if (reconnector != null && reconnector.isAlive()) {
            return;
        }
        (reconnector = new Thread(new Runnable() {
            @Override
            public void run() {

                // Polls once a second until the screen is destroyed, waiting until a device has
                // been found, auto-connect is on and the service is not connected.
                while (!isDestroyed()) {
                    if (tvFound && PreferenceStore.isAutoConnect(DevStateActivity.this) && (!GlobalServiceManager.service.isConnected())) {
                        String lastConnectedTvIp = PreferenceStore.getLastConnectedTvIp(DevStateActivity.this);
                        String lastConnectedTvName = PreferenceStore.getLastConnectedTvName(DevStateActivity.this);
                        // With no saved IP or name nothing is requested, yet the loop still breaks
                        // below, so each thread acts at most once.
                        if (lastConnectedTvIp != null && lastConnectedTvName != null) {

                            Logger.log(tag,"---lastConnectedTvIp:" + lastConnectedTvIp + ", lastConnectedTvName:" + lastConnectedTvName);
                            tvConnector.requestOpenDevice(lastConnectedTvIp, lastConnectedTvName);
                        }
                        break;
                    }
                    // Poll instead of spinning while waiting for the conditions.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        })).start();
    }

    /**
     * Update the connection status when search the tv dev.
     */
    private void startTvSearchListener(){
        // Repeated search taps while a searcher is alive reuse it instead of starting another.
        if (tvSearcher == null || (!tvSearcher.isAlive())) {
            tvSearcher = new DeviceSearchThread()
            {
                @Override
                public void onDeviceFound(String tvIp, String devName) {
                    Logger.log(tag,"---onTvDevHasBeenFound, tv device = " + devName + "&" + tvIp);
                    // Called on the search thread; the dialog is dismissed on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (networkDialog != null) {
                                networkDialog.dismiss();
                                networkDialog = null;
                            }
                        }
                    });
                    // Lets the reconnect poll go ahead on its next check.
                    tvFound = true;
                }

                @Override
                public void onSearchFailed() {
                    Logger.log(tag, "---onNoTvDevFound---");
                    // Failure clears the flag, so the poll waits again, and resets the views and
                    // shows the not-found dialog on the main thread.
                    tvFound = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateConnectState(false, false);
                            showNetworkDialog(R.string.tv_dev_not_find, R.string.tv_dev_not_find_hint);
                        }
                    });
                }
            };
            tvSearcher.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        // Kept so updateConnectState can show or hide the control page item later.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity( new Intent(this, SettingsActivity.class) );
            return true;
        }

        if (id == R.id.id_control_page) {
            startActivity( new Intent( this, HomeActivity.class ) );
            return true;
        }

        // Up arrow takes the same path as back, which ends the process.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void stopTvSearch() {
        if (tvSearcher != null) {
            // Asks the thread to stop and drops the reference, so the next search starts a new
            // searcher.
            tvSearcher.requestStop();
            tvSearcher = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Logger.log(tag,"---onBackPressed()---" );
        stopTvSearch();
        // Ends the whole process after back, which stops the reconnect and search threads with it.
        System.exit(0);
    }
}
