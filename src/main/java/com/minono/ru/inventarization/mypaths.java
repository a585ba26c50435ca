/*
 * Lets the user set two file paths, one stored as path_to_get_data and one as path_to_set_data.
 * Each field is filled from shared preferences if the key exists, and otherwise from a default in
 * the Download folder. A long press opens a folder chooser and appends a fixed file name. onClick
 * copies both fields into GlobalSetting and the preferences and then closes the screen. While
 * started, the activity listens on the EventBus for a request to finish itself.
 */
package com.minono.ru.inventarization;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.minono.ru.sharedcode.Dialogs.SimpleFileDialog;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class mypaths extends AppCompatActivity
{

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mypaths);
		ToolBarGenerator.CreateToolBar(this ,"Выбор пути", "toolbar8", true, GlobalSetting.ProgColor);

		final SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(mypaths.this);
		final EditText edittext12 = findViewById(R.id.editText12);
        Objects.requireNonNull(edittext12).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                // The chooser starts in Download. The chosen folder gets a fixed file name, so
                // "/sdcard/Download" becomes "/sdcard/Download/invent.txt".
                SimpleFileDialog FolderChooseDialog =  new SimpleFileDialog(mypaths.this, "FolderChoose",
                        new SimpleFileDialog.SimpleFileDialogListener()
                        {
                            @Override
                            public void onChosenDir(String chosenDir)
                            {
                                EditText edittext12 = findViewById(R.id.editText12);
                                Objects.requireNonNull(edittext12).setText(chosenDir +"/invent.txt");
                            }
                        });
                FolderChooseDialog.Default_File_Name = "";
                FolderChooseDialog.chooseFile_or_Dir(Environment.getExternalStorageDirectory().getPath() + "/Download/");

                // Returning false leaves the long click unconsumed, so the view may still run its
                // own default long-press handling.
                return false;
            }
        });
        final EditText edittext13= findViewById(R.id.editText13);
        Objects.requireNonNull(edittext13).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                SimpleFileDialog FolderChooseDialog =  new SimpleFileDialog(mypaths.this, "FolderChoose",
                        new SimpleFileDialog.SimpleFileDialogListener()
                        {
                            @Override
                            public void onChosenDir(String chosenDir)
                            {
                                EditText edittext13 = findViewById(R.id.editText13);
                                Objects.requireNonNull(edittext13).setText(chosenDir +"/invent_result.txt");
                            }
                        });
                FolderChooseDialog.Default_File_Name = "";
                FolderChooseDialog.chooseFile_or_Dir(Environment.getExternalStorageDirectory().getPath() + "/Download/");

                return false;
            }
        });

		// GlobalSetting is updated only when the key exists; otherwise the global is left as it
		// was and only the field shows the default.
		if (myPreferences.contains("path_to_get_data")) {
			GlobalSetting.path_to_get_data = myPreferences.getString("path_to_get_data", Environment.getExternalStorageDirectory().getPath() +"/Download/invent.txt");
			edittext12.setText(GlobalSetting.path_to_get_data);
		}
		else {
			edittext12.setText(Environment.getExternalStorageDirectory().getPath() +"/Download/invent.txt");
		}
		if (myPreferences.contains("path_to_set_data")) {
			GlobalSetting.path_to_set_data = myPreferences.getString("path_to_set_data", Environment.getExternalStorageDirectory().getPath() +"/Download/invent_result.txt");
			edittext13.setText(GlobalSetting.path_to_set_data);
		}
		else {
			edittext13.setText(Environment.getExternalStorageDirectory().getPath() +"/Download/invent_result.txt");
		}
	}

	/**
	 * Whatever text the fields hold is saved unchecked. The globals are set at once, so the
	 * asynchronous apply does not delay their use before finish.
	 */
	public void onClick  (View v)
	{
		EditText edittext12 = findViewById(R.id.editText12);
		EditText edittext13= findViewById(R.id.editText13);

		final SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(mypaths.this);
		final SharedPreferences.Editor myEditor = myPreferences.edit();

		GlobalSetting.path_to_get_data = Objects.requireNonNull(edittext12).getText().toString();
		GlobalSetting.path_to_set_data = Objects.requireNonNull(edittext13).getText().toString();
		myEditor.putString("path_to_get_data", GlobalSetting.path_to_get_data);
		myEditor.putString("path_to_set_data", GlobalSetting.path_to_set_data);
		myEditor.apply();
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop means events reach this screen only while
		// it is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityEvent(ActivityEvent event) {
		// Identity comparison closes only this instance, not other activities that get the same
		// event.
		if (event.activity==this)
			finish();
	}
}
