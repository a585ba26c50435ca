/*
 * Fires a text message as one UDP broadcast on a background thread. Set Message, then call
 * NachrichtSenden, which opens a socket, sends one datagram and closes the socket. Errors are only
 * printed, so the caller is never told whether the send succeeded.
 */
package com.minono.ru.inventarization;

import android.os.AsyncTask;
import android.os.Build;

import com.minono.ru.sharedcode.GlobalSetting;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Sends Message as a single UDP broadcast datagram to GlobalSetting.BroadcastAddress on port
 * GlobalSetting.serverPort.
 */
public class UDP_Client1 {

    /**
     * Must be set before NachrichtSenden runs. A null value throws inside doInBackground and is
     * caught there.
     */
    public String Message;
    private AsyncTask<Void, Void, Void> async_client;

    public void NachrichtSenden(){
        async_client = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                DatagramSocket ds = null;
                try {
                    ds = new DatagramSocket();
                    DatagramPacket dp;

                        dp = new DatagramPacket(Message.getBytes(), Message.length(), GlobalSetting.BroadcastAddress, GlobalSetting.serverPort);

                    // Broadcast must be enabled on the socket, or sending to a broadcast address
                    // fails.
                    ds.setBroadcast(true);
                    ds.send(dp);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The socket is closed on success and on failure alike.
                    if (ds != null) {
                        ds.close();
                    }
                }
                return null;
            }// ende: doInBackground

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }
        };
        // From Honeycomb on, execute() runs tasks one at a time, so the thread pool executor is
        // used to let sends run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            async_client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            async_client.execute();
    }
}
