/*
 * Sends media and remote-control commands to the connected device. Each method first checks that
 * GlobalServiceManager.service exists and is connected; otherwise it returns without sending or
 * reporting anything. When connected, it builds one packet, sizes a byte array from
 * getPacketLength, encodes into it and hands the bytes to the ServiceLauncher created from the
 * given context. The context also resolves the colour and enter key values from integer resources.
 */
package com.jalmezo.multimobile.module.mmshare;

import android.content.Context;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.app.GlobalServiceManager;
import com.jalmezo.multimobile.d.message.KeyValuePacket;
import com.jalmezo.multimobile.d.message.KeyValueRequestPacket;
import com.jalmezo.multimobile.d.message.OpenFilePacket;
import com.jalmezo.multimobile.d.message.PingPacket;
import com.jalmezo.multimobile.d.message.PlayCtrlPacket;
import com.jalmezo.multimobile.d.message.PlayPacket;
import com.jalmezo.multimobile.d.message.SeekPacket;
import com.jalmezo.multimobile.device.service.ServiceLauncher;

import java.io.UnsupportedEncodingException;

public class RemoteSender {
    private ServiceLauncher deviceService;
    private Context context;

    public RemoteSender(Context context){
        this.context = context;
        deviceService = new ServiceLauncher(context);
    }

    public void sendChatMessage(int subType,String iconPath,short duration,
                                String file,String postfix){
        // Invalid input is dropped before the connection check: a null postfix, or a subType of
        // zero or below, sends nothing.
        if(postfix==null||subType<=0) return;

        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()){

            try {
                // The packet is constructed with the UTF-8 byte length of postfix so its reported
                // length can include it. For example, "mp4" gives 3, while a character outside
                // ASCII counts as two or more bytes.
                PlayPacket playPacket = new PlayPacket(postfix.getBytes("UTF-8").length);
                playPacket.setPlayInfo(subType,iconPath,duration,file,postfix);
                byte[] arr = new byte[playPacket.getPacketLength()];
                playPacket.encode(arr);
                deviceService.requestSendPacket(arr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The four colour key methods differ only in the resource they read. Each value is narrowed to
     * short, so it must fit the short range to arrive unchanged.
     */
    public void sendKeyRed() {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            int red = context.getResources().getInteger(R.integer.key_red);
            KeyValuePacket packet = new KeyValuePacket((short) red);
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }

    public void sendKeyGreen() {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            int green = context.getResources().getInteger(R.integer.key_green);
            KeyValuePacket packet = new KeyValuePacket((short) green);
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }

    public void sendKeyBlue() {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            int blue = context.getResources().getInteger(R.integer.key_blue);
            KeyValuePacket packet = new KeyValuePacket((short) blue);
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }

    public void sendKeyYellow() {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            int yellow = context.getResources().getInteger(R.integer.key_yellow);
            KeyValuePacket packet = new KeyValuePacket((short) yellow);
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }

    /**
     * Enter uses KeyValueRequestPacket, unlike the colour keys, which use KeyValuePacket.
     */
    public void sendKeyEnter() {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()){
            int key = context.getResources().getInteger(R.integer.key_enter);
            KeyValueRequestPacket packet = new KeyValueRequestPacket((short)key);
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }

    /**
     * Sends a SeekPacket carrying the position.
     */
    public void sendSeek(int position) {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            SeekPacket packet = new SeekPacket(position);
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }

    /**
     * postfix must be non-null here, because its UTF-8 length is taken before any check. On an
     * encoding failure the method returns without sending.
     */
    public void sendMediaMessage(int subType,String iconPath,short duration,int position,
                            String file,String postfix){
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            OpenFilePacket filePacket ;

            try {
                filePacket = new OpenFilePacket(postfix.getBytes("UTF-8").length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            // The file info is set after construction, and the buffer is then sized from the
            // packet's reported length.
            filePacket.setFileInfo(subType,iconPath,duration,position,file,postfix);
            byte[] arr = new byte[filePacket.getPacketLength()];
            filePacket.encode(arr);
            deviceService.requestSendPacket(arr);
        }
    }

    /**
     * Sends a PlayCtrlPacket that takes no parameters.
     */
    public void sendSync() {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            PlayCtrlPacket packet = new PlayCtrlPacket();
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }

    /**
     * Sends a PingPacket that takes no parameters.
     */
    public void sendStop() {
        if(GlobalServiceManager.service!=null &&
                GlobalServiceManager.service.isConnected()) {
            PingPacket packet = new PingPacket();
            byte[] data = new byte[packet.getPacketLength()];
            packet.encode(data);
            deviceService.requestSendPacket(data);
        }
    }
}
