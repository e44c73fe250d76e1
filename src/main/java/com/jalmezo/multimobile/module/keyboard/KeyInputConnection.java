/*
 * Turns an input method's edits on an InputView into packets for a connected remote device instead
 * of editing local text. Committed text goes out one character at a time as TextPackets. Digit,
 * delete and enter keys become key or sync packets. Most other InputConnection calls are only
 * logged and passed to BaseInputConnection. Every packet goes through sendBytes, which checks the
 * global service connection; when the service is absent or disconnected, it shows a hint on the
 * view and finishes the hosting activity.
 */
package com.jalmezo.multimobile.module.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputContentInfo;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.d.message.GetStatePacket;
import com.jalmezo.multimobile.d.message.InitPacket;
import com.jalmezo.multimobile.d.message.KeyValuePacket;
import com.jalmezo.multimobile.d.message.SyncPacket;
import com.jalmezo.multimobile.d.message.TextPacket;
import com.jalmezo.multimobile.device.service.ServiceLauncher;
import com.jalmezo.multimobile.logging.Logger;

public class KeyInputConnection extends BaseInputConnection {
    private InputView inputView;
    /**
     * The view also anchors the Snackbar. The activity supplies resources for key values and is
     * finished when no connection exists.
     */
    private Activity activity;

    /**
     * These three packets are created once and reused by every send, so sendText overwrites
     * textPacket's text on each call instead of building a new packet.
     */
    private InitPacket actionPacket = new InitPacket();
    private GetStatePacket commandPacket = new GetStatePacket();
    private TextPacket textPacket = new TextPacket();
    private ServiceLauncher deviceService;

    KeyInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);

        // The cast requires targetView to be an InputView; any other view throws
        // ClassCastException here.
        inputView = (InputView) targetView;
        // This must run before the ServiceLauncher is created, because the launcher takes this
        // activity as its context.
        activity = findActivity(inputView);

        deviceService = new ServiceLauncher(activity);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity, and
     * returns null if the chain ends first.
     */
    private Activity findActivity(View v) {
        Context context = v.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Encodes the shared GetStatePacket into a buffer of exactly its reported length and sends it;
     * sendAction does the same with the shared InitPacket.
     */
    void sendCommand() {
        byte[] arr = new byte[commandPacket.getPacketLength()];
        commandPacket.encode(arr);
        sendBytes(arr);
    }

    void sendAction() {
        byte[] arr = new byte[actionPacket.getPacketLength()];
        actionPacket.encode(arr);
        sendBytes(arr);
    }

    /**
     * The array is sized before setText, so getPacketLength() must not depend on the text just set, or the
     * written packet would not fit the buffer.
     */
    private void sendText(String text) {
        byte[] arr = new byte[textPacket.getPacketLength()];
        textPacket.setText(text);
        textPacket.encode(arr);
        Logger.log("KeyInputConnection", "---inputBuffer length = " + arr.length);
        sendBytes(arr);
    }

    /**
     * A fresh KeyValuePacket is built for each key, so key values share no state between calls.
     */
    private void sendKey(short key) {
        KeyValuePacket packet = new KeyValuePacket(key);
        byte[] data = new byte[packet.getPacketLength()];
        packet.encode(data);
        sendBytes(data);
    }

    /**
     * Enter is sent as a SyncPacket with no payload rather than as a key value.
     */
    private void sendEnter() {
        SyncPacket packet = new SyncPacket();
        byte[] data = new byte[packet.getPacketLength()];
        packet.encode(data);
        sendBytes(data);
    }

    /**
     * From here on, most overrides only log the call name and return whatever BaseInputConnection
     * returns, which leaves local editing behaviour unchanged.
     */
    @Override
    public Editable getEditable() {
        Logger.log("KeyInputConnection", "---getEditable---");
        return super.getEditable();
    }

    @Override
    public boolean beginBatchEdit() {
        Logger.log("KeyInputConnection", "---beginBatchEdit---");
        return super.beginBatchEdit();
    }

    @Override
    public boolean endBatchEdit() {
        Logger.log("KeyInputConnection", "---endBatchEdit---");
        return super.endBatchEdit();
    }

    @Override
    public void closeConnection() {
        Logger.log("KeyInputConnection", "---closeConnection---");
        super.closeConnection();
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        Logger.log("KeyInputConnection", "---clearMetaKeyStates---");
        return super.clearMetaKeyStates(states);
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        Logger.log("KeyInputConnection", "---commitCorrection---");
        return super.commitCorrection(correctionInfo);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Logger.log("KeyInputConnection", "---deleteSurroundingTextInCodePoints---");
        return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        Logger.log("KeyInputConnection", "---getCursorCapsMode---");
        return super.getCursorCapsMode(reqModes);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        Logger.log("KeyInputConnection", "---getExtractedText---");
        return super.getExtractedText(request, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        Logger.log("KeyInputConnection", "---getTextBeforeCursor---");
        return super.getTextBeforeCursor(n, flags);
    }

    @Override
    public CharSequence getSelectedText(int flags) {
        Logger.log("KeyInputConnection", "---getSelectedText---");
        return super.getSelectedText(flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        Logger.log("KeyInputConnection", "---getTextAfterCursor---");
        return super.getTextAfterCursor(n, flags);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        Logger.log("KeyInputConnection", "---performEditorAction---");
        return super.performEditorAction(editorAction);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        Logger.log("KeyInputConnection", "---performContextMenuAction---");
        return super.performContextMenuAction(id);
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        Logger.log("KeyInputConnection", "---performPrivateCommand---");
        return super.performPrivateCommand(action, data);
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        Logger.log("KeyInputConnection", "---requestCursorUpdates---");
        return super.requestCursorUpdates(cursorUpdateMode);
    }

    @Override
    public Handler getHandler() {
        Logger.log("KeyInputConnection", "---getHandler---");
        return super.getHandler();
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        Logger.log("KeyInputConnection", "---setComposingText---");
        return super.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        Logger.log("KeyInputConnection", "---setComposingRegion---");
        return super.setComposingRegion(start, end);
    }

    @Override
    public boolean setSelection(int start, int end) {
        Logger.log("KeyInputConnection", "---setSelection---");
        return super.setSelection(start, end);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        Logger.log("KeyInputConnection", "---reportFullscreenMode---");
        return super.reportFullscreenMode(enabled);
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        Logger.log("KeyInputConnection", "---commitContent---");
        return super.commitContent(inputContentInfo, flags, opts);
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        Logger.log("KeyInputConnection", "---commitCompletion(): ");
        return super.commitCompletion(text);
    }

    /**
     * Whenever text is non-empty, this returns true without touching the local editable, so the
     * view never shows what was typed. Only an empty commit falls through to BaseInputConnection.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        Logger.log("KeyInputConnection", "---commitText(): text = " + text);
        boolean result;
        String strText = text.toString();
        // getBytes uses the platform default charset, and the byte count only chooses between the
        // empty and non-empty branches. For example, "ab" gives 2 bytes and is sent as two
        // packets.
        byte[] buffer = strText.getBytes();
        Logger.log("KeyInputConnection", "---commit Text---text:" + text + ", text byte size:" + buffer.length);
        if (buffer.length <= 0) {
            result = super.commitText(text, newCursorPosition);
        } else {
            if (buffer.length > 0) {
                Logger.log("KeyInputConnection", "---commit Text---newCursorPosition:" + newCursorPosition);
                // Each character goes as one typed letter, since a TextPacket carries one.
                for (int i = 0; i < strText.length(); i++) {
                    sendText(String.valueOf(strText.charAt(i)));
                }
            }
            result = true;
        }
        return result;

    }

    @Override
    public boolean finishComposingText() {
        Logger.log("KeyInputConnection", "---finishComposingText(): ");
        return super.finishComposingText();
    }

    /**
     * Only ACTION_DOWN is handled. Up and other actions return true, so they count as consumed and
     * one press never sends twice.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        Logger.log("KeyInputConnection", "---sendKeyEvent DOWN---" + event.getKeyCode());

        // Key codes not listed fall out of the switch and return true, so they are swallowed with
        // no packet and no local effect.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_0:
                // KEYCODE_0 does not fit the digit formula below, so its remote value comes from a
                // resource integer.
                sendKey((short)activity.getResources().getInteger(R.integer.key_num_0));
                break;
            case KeyEvent.KEYCODE_1:
            // KEYCODE_1 through KEYCODE_9 are the consecutive values 8 to 16, which the
            // subtraction relies on; KEYCODE_5, for instance, is 12 and goes out as 6.
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // digits 1..9 are sent as remote key values 2..10
                sendKey((short)(event.getKeyCode() - 6));
                break;
            case KeyEvent.KEYCODE_DEL:
                sendKey((short)activity.getResources().getInteger(R.integer.key_del));
                break;
            case  KeyEvent.KEYCODE_ENTER:
                // After the sync packet is sent, enter is also passed to BaseInputConnection so
                // the local view receives the key event as well.
                sendEnter();
                return super.sendKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength){
        Logger.log("KeyInputConnection", "---deleteSurroundingText: beforeLength :"
                + beforeLength + ",afterLength:" + afterLength);
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    /**
     * Sends only while GlobalServiceManager.service is non-null and reports connected. Otherwise
     * the packet is dropped rather than queued, the hint is shown and the activity is finished.
     */
    private void sendBytes(byte[] data){
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected())
            deviceService.requestSendPacket(data);
        else {
            // The Snackbar is anchored to the input view just before finish() closes the activity.
            Snackbar.make(inputView, R.string.no_connected_hint,
                Snackbar.LENGTH_SHORT).show();
            activity.finish();
        }
    }

}
