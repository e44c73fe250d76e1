/*
 * Turns the screen into a remote mouse and keyboard: gestures on a touch pad become mouse packets,
 * and a tap on the keyboard image toggles the soft keyboard. onCreateView binds the views, builds
 * the packet sender and a GestureDetector fed by the touch pad, and locks the screen to portrait.
 * It also starts watching layout passes to learn when the keyboard opens or closes, and passes
 * that on to the InputView. Each mouse event is encoded into a ParamsPacket and sent only while
 * GlobalServiceManager.service is connected; otherwise the screen hands over to the device-state
 * activity.
 */
package com.jalmezo.multimobile.module.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.app.MinaApp;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.module.keyboard.action.MouseAction;
import com.jalmezo.multimobile.player.PreferenceStore;
import com.jalmezo.multimobile.d.message.ParamsPacket;
import com.jalmezo.multimobile.logging.Logger;

import java.util.List;

public class MiceIMEFragment extends Fragment {

    @BindView(R.id.root)
    FrameLayout mFrameLayout;

    @BindView(R.id.touch_pad)
    ImageButton mouseArea;

    @BindView(R.id.keyboard)
    InputView inputView;

    private Activity activity;
    private InputMethodManager inputMethodManager;
    private GestureDetector gestureDetector;
    private MouseGestureListener gestureListener;
    private ServiceLauncher sender;
    /**
     * Starts true; the first layout pass, whose gap is the smallest seen so far, flips it to false,
     * so the first state seen is treated as hidden.
     */
    private boolean keyboardShown = true; // stand for whether keyboard is showed, initial value is true
    /** The smallest gap seen between the root's height and this layout's, taken as the keyboard closed. */
    private int closedHeightDiff = Integer.MAX_VALUE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("MiceIMEFragment", "onCreate");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Logger.log("MiceIMEFragment", "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.log("MiceIMEFragment", "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_mouse_key_borad, container, false);
        ButterKnife.bind(this, view);
        Logger.log("MiceIMEFragment","onCreateView");

        activity = this.getActivity();
        sender = new ServiceLauncher(activity);
        gestureListener = new MouseGestureListener();
        gestureDetector = new GestureDetector(activity, gestureListener);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        logInputMethods();

        observeKeyboardState();
        return view;
    }

    /**
     * Only writes to the log: the service name and id of each enabled input method, plus the
     * current default input method once per entry.
     */
    private void logInputMethods() {
        String newMethodName;
        List<InputMethodInfo> methodArray = inputMethodManager.getEnabledInputMethodList();
        for (int i = 0; i < methodArray.size(); i++) {
            Logger.log("MiceIMEFragment", "IME Name: " + methodArray.get(i).getServiceName());
            newMethodName = methodArray.get(i).getId();
            Logger.log("MiceIMEFragment", "New input method name: " + newMethodName);

            String current = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            Logger.log("MiceIMEFragment", "CURRENT IME: " + current);
        }
    }

    @OnClick(R.id.keyboard)
    public void setKeyboardShow() {
        Logger.log("MiceIMEFragment", "--setKeyboardShow, mIsShownMethod:" + keyboardShown);
        // Only toggles the keyboard. keyboardShown is logged here, but it changes in the layout
        // listener once the resize is seen.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void observeKeyboardState() {
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightDiff = mFrameLayout.getRootView().getHeight() - mFrameLayout.getHeight();
                Logger.log("MiceIMEFragment", "---keyboard state heightDiff:" + heightDiff);

                // The status bar and toolbar keep a gap while the keyboard is closed too, so the
                // keyboard is open when the gap is over 100 pixels more than the smallest seen;
                // only a change of that state is told, however many layout passes there are.
                closedHeightDiff = Math.min(closedHeightDiff, heightDiff);
                boolean open = heightDiff - closedHeightDiff > 100;
                // For example, a first pass with a gap of 120 sets closedHeightDiff to 120 and
                // open to false. That differs from the starting true, so notifyHidden is sent. A
                // later gap of 900 gives 780 > 100, so notifyShown is sent, and further passes at
                // 900 send nothing.
                if (open != keyboardShown) {
                    Logger.log("MiceIMEFragment", "---keyboard state change---");
                    keyboardShown = open;
                    Logger.log("MiceIMEFragment", "---mIsShownMethod:" + keyboardShown);
                    if (! keyboardShown)
                        inputView.notifyHidden();
                    else
                        inputView.notifyShown();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @OnTouch(R.id.touch_pad)
    public boolean setTouchPadTouch(View view, MotionEvent event) {
        Logger.log("MiceIMEFragment", "onTouch-----action: " + event.getAction());
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.log("MiceIMEFragment", "---onDestroyView---");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("MiceIMEFragment", "---onDestroy---");
        // Tells the input connection the keyboard is gone, and puts keyboardShown back to its
        // starting value.
        inputView.notifyHidden();
        keyboardShown = true;
    }

    private void sendBytes(byte[] bytes) {
        // With no connected service the packet is dropped. A hint is shown, the calling thread
        // waits 200 ms, the device-state activity starts and this activity finishes.
        if (GlobalServiceManager.service == null || !GlobalServiceManager.service.isConnected()) {
            Snackbar.make(mouseArea, R.string.no_connected_hint, Snackbar.LENGTH_SHORT).show();
            SystemClock.sleep(200);
            MinaApp.startDevStateActivity(activity);
            activity.finish();
        } else {
            sender.requestSendPacket(bytes);
        }
    }

    private void sendMouseEvent(byte action, short xOffset, short yOffset, short zOffset) {
        ParamsPacket paramsPacket = new ParamsPacket();
        // The buffer is sized by the packet, and the parameters must be set before encode writes
        // them into it.
        byte[] data = new byte[paramsPacket.getPacketLength()];
        paramsPacket.setParams(action, xOffset, yOffset, zOffset);
        paramsPacket.encode(data);
        sendBytes(data);
    }

    private float sensitivityToMultiple(int sensitivity){
        float multiple = 1.0f;
        // Maps 0..50 linearly to 0.5..1.0 and 51..100 to 1.51..2.0; for example, 25 gives 0.75 and
        // 100 gives 2.0. Any value outside 0..100 keeps 1.0.
        if (0 <= sensitivity && sensitivity <= 50){  // from 0.5 to 1
            multiple = 0.5f + 0.5f * sensitivity / 50;
        } else if (50 < sensitivity && sensitivity <= 100){  // from 1.5 to 2
            multiple = 1.0f + 1.0f * sensitivity / 100;
        }
        return multiple;
    }

    /**
     * Only the back key matters: it tells the input connection the keyboard is hidden, and other
     * keys are ignored.
     */
    public void onKeyDown(int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.log("MiceIMEFragment", "fragment on key down");
            inputView.notifyHidden();
        }
    }

    private class MouseGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Logger.log("MiceIMEFragment", "---onScroll---" + "distanceX：" + distanceX + "， distanceY：" + distanceY);

            int sensitivity = PreferenceStore.getSensitivity(activity);
            Logger.log("MiceIMEFragment","--sensitivity:" + sensitivity);
            float multiple = sensitivityToMultiple(sensitivity);
            Logger.log("MiceIMEFragment","---multiple:" + multiple);

            // distanceX and distanceY are the last point minus the new one, so they are negated to
            // follow the finger. Moving right by 10 px gives distanceX -10, which with sensitivity
            // 100 becomes an xOffset of 20. The cast to short drops the fraction, so moves under
            // one scaled pixel send 0.
            short xOffset = (short) (-distanceX * multiple);
            short yOffset = (short) (-distanceY * multiple);
            sendMouseEvent((byte) MouseAction.MOVE.getValue(), xOffset, yOffset, (short)0);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Logger.log("MiceIMEFragment", "---onDown---");
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Logger.log("MiceIMEFragment", "---onFling---" + "velocityX：" + velocityX + "， velocityY：" + velocityY);

            // Only vertical flings faster than 500 px/s scroll, and horizontal speed is ignored.
            // The offset is the whole raw y travel of the gesture; for example, going from 800 to
            // 400 gives -400.
            if (Math.abs(velocityY) > 500){
                int yOffset = (int) (e2.getRawY() - e1.getRawY());
                sendMouseEvent((byte) MouseAction.VERTICAL_SCROLL.getValue(), (short)0, (short) yOffset, (short)0);
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Logger.log("MiceIMEFragment", "---onDoubleTap---" + MouseAction.LEFT_DOUBLE_DOWN.getValue());
            // Sends a press, waits 10 ms on the calling thread, then sends the release as a second
            // packet.
            sendMouseEvent((byte) MouseAction.LEFT_DOUBLE_DOWN.getValue(), (short)0, (short)0, (short)0);
            SystemClock.sleep(10);
            sendMouseEvent((byte) MouseAction.LEFT_DOUBLE_UP.getValue(), (short)0, (short)0, (short)0);

            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.log("MiceIMEFragment", "---onSingleTapConfirmed---" + MouseAction.LEFT_CLICK.getValue());
            // A confirmed tap is one not followed by a second tap, so a double tap never also
            // clicks. The raw screen coordinates go in the x and y fields, cast to short.
            sendMouseEvent((byte) MouseAction.LEFT_CLICK.getValue(), (short)e.getRawX(), (short)e.getRawY(), (short)0);

            return super.onSingleTapConfirmed(e);
        }
    }
}
