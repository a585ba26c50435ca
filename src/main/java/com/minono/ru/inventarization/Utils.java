/*
 * Shows a progress dialog while sessions.tryConnect runs on a worker thread, then closes the
 * dialog and either enters the revision screen or shows an error toast.
 */
package com.minono.ru.inventarization;

import android.app.ProgressDialog;

import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.Sessions;

class Utils {
    public static void showDummyWaitingDialog_tryconnect(final MainActivity mainActivity) 
    {
        final ProgressDialog progressDialog = ProgressDialog.show(mainActivity, "Пожалуйста, подождите...", "Подключение к базе данных ...", true);

        new Thread()
        {
        int res = 0;
        String serr = "";
            public void run()
        {
            // A result of 0 means success. An exception becomes -20 and keeps its message for the
            // toast, and any other code is turned into text by Sessions.getConnectErrorText.
            try { res = mainActivity.sessions.tryConnect(mainActivity); }
            catch (Exception e) {res= -20; serr= e.getMessage();}

            new Thread() 
            {
                public void run() 
                {
                    progressDialog.dismiss();
                    if (res==0) mainActivity.enterRevision();
                    else 
                    if (res==-20){
                    	mainActivity.ShowToast("Ошибка подключения ('" + GlobalSetting.fb_server + "'): " + serr);
                    } else {
                        mainActivity.ShowToast("Ошибка подключения: "+ Sessions.getConnectErrorText(res)+"("+res+")");
                    }

                }
            }.start();
        }
        }.start();
    }

}
