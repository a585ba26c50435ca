/*
 * Shows an error message passed in by another screen and lets the user e-mail a crash report. The
 * report holds that message, the failing SQL and a stack trace. onCreate copies all four extras
 * into fields, and SendMessage builds the e-mail from those fields. The activity finishes itself
 * when an ActivityEvent names it.
 */
package com.minono.ru.inventarization;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendMailActivity extends AppCompatActivity {

    String sMessage = "";
    String sStackTrace = "";
    String sMailTo = "";
    String sSQL = "";

    /**
     * Extra keys shared with senders such as Quantity, which fill these keys when starting this
     * screen.
     */
    public static String message = "message";
    public static String stacktrace = "stacktrace";
    public static String mailto = "mailto";
    public static String sql = "sql";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendmessagelayout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ToolBarGenerator.CreateToolBar(this,
                "Сообщение об ошибке",
                "toolbar11",true,
                GlobalSetting.ProgColor);
        Intent intent = getIntent();
        // A missing extra leaves its field null, which appears as "null" in the e-mail text.
        sMessage = intent.getStringExtra(message);
        sStackTrace = intent.getStringExtra(stacktrace);
        sMailTo = intent.getStringExtra(mailto);
        sSQL = intent.getStringExtra(sql);
        TextView textView = findViewById(R.id.textView4);
        textView.setText(sMessage);
    }

    /**
     * Takes a View so it can serve as a click handler; it only delegates to SendMessage.
     */
    public void onClick1(View v) {
        SendMessage();
    }

    public void SendMessage (){
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type asks the chooser for e-mail clients. The single recipient is the
        // address received in the "mailto" extra.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { sMailTo });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "CrashLog inventarization");
        // The body is the message, the SQL and the stack trace, one per line and in that order.
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,sMessage + "\n" + sSQL + "\n" + sStackTrace);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(emailIntent, "Выберите email клиент :"));
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event) {
        if(event.activity == this){
            finish();
        }
    }

}
