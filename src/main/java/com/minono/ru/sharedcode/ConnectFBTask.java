/*
 * Background task that takes Sessions, waits three seconds off the UI thread and then reports to a
 * ConnectFBListener. Success calls onDownloadComplete with saveTo, and null parameters lead to
 * onDownloadFailure with msg.
 */
package com.minono.ru.sharedcode;

import android.os.AsyncTask;

import java.io.File;

class ConnectFBTask extends AsyncTask<Sessions, Integer, Boolean> {
    private final ConnectFBListener listener;
    /**
     * Set only when doInBackground sees null parameters, then read in onPostExecute on the UI
     * thread.
     */
    private String msg;
    private File saveTo;

    public ConnectFBTask(ConnectFBListener l) {
        listener = l;
    }

    @Override
    protected Boolean doInBackground(Sessions... params) {
        if (params == null) {
            msg = "Incomplete parameters";
            return false;
        }
        // placeholder delay; interruptions are ignored
        try {
            Thread.sleep(3000);
        } catch (Exception e) {
        }
        return true;
    }

    // Update a progress bar
    protected void onProgressUpdate(Integer... progress) {
        // Every callback checks the listener first, so with a null listener results are simply
        // dropped.
        if (listener != null) {
            listener.onProgressUpdate(progress[0]);
        }
    }

    protected void onPostExecute(Boolean result) {
        if (!result) {
            if (listener != null) {
                listener.onDownloadFailure(msg);
            }
            return;
        }

        if (listener != null) {
            listener.onDownloadComplete(saveTo);
        }
    }

    public interface ConnectFBListener {
        void onProgressUpdate(int percent);
        void onDownloadFailure(String message);
        void onDownloadComplete(File message);
    }
}
