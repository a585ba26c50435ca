/*
 * Shows the inventory start screen with a view entry and a work entry, which are enabled or greyed
 * out depending on the configured data source and server setting, plus a bottom navigation bar.
 * When the data source is 2, the options menu imports a text file of SQL statements into the local
 * INV table and exports counted quantities back to a text file. Both jobs first check the storage
 * permission, then run in the background through AsyncProgressDialog and share one lazily created
 * DatabaseHelper. Results and errors come back as EventBus events, which this activity receives on
 * the main thread only between onStart and onStop.
 */
package com.minono.ru.inventarization;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.minono.ru.sharedcode.Camera;
import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.Dialogs.AsyncProgressDialog;
import com.minono.ru.sharedcode.Dialogs.OpenFileDialog;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.Interfaces.IBackHome;
import com.minono.ru.sharedcode.Interfaces.IRetString;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.MyLifecycleHandler;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.MessageEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainChooseActivity extends AppCompatActivity implements IToast, IRetString, IBackHome
{
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult treats a result
     * carrying any other code as denied.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Created lazily in onCreate, FileParse or FileCreate, whichever needs it first, for the
     * database file ztrade.db at GlobalSetting.versionBase; import and export reuse the same
     * instance.
     */
    private DatabaseHelper mDatabaseHelper;
    boolean status = false;
    private MyFTPClientFunctions mFTPClient = null;

    /**
     * Returns true only when every listed permission is granted to the caller or to this app; with
     * one entry, that means write access to external storage.
     */
    private boolean hasPermissions()
    {
        String[] permissions = new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String p : permissions)
        {
            int res = checkCallingOrSelfPermission(p);
            if (res != PackageManager.PERMISSION_GRANTED)
            {
                return false;
            }
        }
        return true;
    }

    private void requestPerms()
    {
        String[] permissions = new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Runtime permission requests exist only from API 23; on older versions nothing is
        // requested here, because such permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // allowed starts as the request-code match and is ANDed with each result, so a foreign
        // code or any single denial gives false. An empty grantResults array with the matching
        // code leaves it true.
        boolean allowed = (requestCode == PERMISSION_REQUEST_CODE);
        for (int res : grantResults)
        {
            allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
        }
        if (!allowed)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Either branch shows the same short message. The first builds the toast directly
                // on the calling thread, and the second posts it through ShowToast.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(MainChooseActivity.this, "Нет разрешения на запись на карту памяти", Toast.LENGTH_SHORT)
                            .show();

                }
                else
                {
                    ShowToast("Нет разрешения на запись на карту памяти");
                }
            }
        }
    }


    /**
     * Runs each time the menu is about to be shown, so rebuilding it here lets the items follow
     * the current GlobalSetting.idatasource.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        SetMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }
    public void SetMenu(Menu menu)
    {
        // Clearing first keeps repeated calls from adding the items again.
        menu.clear();
        menu.add(0, 1, 0, "Настройки")
                .setIntent(new Intent(this, PreferencesActivity.class));
        // With data source 1 only the settings item appears. Any other value also adds the load
        // and unload items.
        if (GlobalSetting.idatasource != 1)
        {
            menu.add(0, 1, 1, "Загрузка на телефон")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // For non-1 sources other than 2, the item is shown and the click is
                            // consumed, but nothing is done.
                            if (GlobalSetting.idatasource == 2)
                            {
                                FileParse();
                            }
                            return true;
                        }
                    });
            menu.add(0, 1, 1, "Выгрузка с телефона")
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
                    {
                        @Override
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            if (GlobalSetting.idatasource == 2)
                            {
                                FileCreate();
                            }
                            return true;
                        }
                    });

        }
    }
    /**
     * android.R.id.home is the toolbar's up button, and here it closes the app with an empty
     * message.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                MyLifecycleHandler.CloseApp(this, "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Decodes the stream as UTF-8 in chunks of up to 4096 chars until read returns -1, appending
     * only the n chars actually read. For example, a 5000-char stream is read as 4096 then 904.
     * The reader is not closed here, so the caller still owns the stream.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException
    {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainchooselayout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //разрешаем телефону всегда быть включенным
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ToolBarGenerator
                .CreateToolBar(this, "Инвентаризация", "toolbar2", true, GlobalSetting.ProgColor);
        // Sources above 1 work on the local SQLite database, so the entries are enabled and the
        // helper is created at once. Otherwise the entries are enabled only when a server address
        // is set in GlobalSetting.fb_server.
        if (GlobalSetting.idatasource>1)
        {
            if (mDatabaseHelper == null)
            {
                mDatabaseHelper = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);
            }
            SetViewOnOff(true);
        }
        else if (GlobalSetting.fb_server.equals(""))
        {
            SetViewOnOff(false);
        }
        else
        {
            SetViewOnOff(true);
        }
        // A new MyLifecycleHandler is registered on the application each time this activity is
        // created.
        getApplication().registerActivityLifecycleCallbacks(new MyLifecycleHandler());

    /* нижнее навигационное меню */

        AHBottomNavigation bottomNavigation = findViewById(R.id.bottom_navigation);
        // Only two items are added: position 0 (guide) is disabled below, and position 1 (user) is
        // selected at start.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem("Руководство", R.drawable.question, R.color.colorBlue);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem("Пользователь", R.drawable.user, R.color.colorBlue);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FEFEFE"));

        bottomNavigation.setAccentColor(getResources().getColor(R.color.colorBlue));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.colorBlue));

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_HIDE);

        bottomNavigation.disableItemAtPosition(0);
        bottomNavigation.setCurrentItem(1);
        bottomNavigation.setItemDisableColor(Color.parseColor("#3A000000"));

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener()
        {

            @Override
            public boolean onTabSelected(int position, boolean wasSelected)
            {
                // Tapping the user item at position 1 closes the app and keeps the guide item
                // disabled. Position 2 opens the camera.
                if (position == 1)
                {
                    MyLifecycleHandler.CloseApp(MainChooseActivity.this, "");
                    bottomNavigation.disableItemAtPosition(0);
                }
                else if (position == 2)
                {
                    new Camera().showCamera(MainChooseActivity.this);
                }
                return true;
            }
        });
        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener()
        {
            @Override
            public void onPositionChange(int y)
            {
            }
        });
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Posts its work to the UI thread so it can be called from background callbacks. When on, both
     * entries get white text, the active image and click listeners. When off, the listeners are
     * removed and the entries are greyed with the off image. The image and text of each entry
     * share one listener, so tapping either does the same.
     */
    public void SetViewOnOff(final Boolean isonoff)
    {
        this.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ImageView ivView = MainChooseActivity.this.findViewById(R.id.ivView);
                ImageView ivWork = MainChooseActivity.this.findViewById(R.id.ivWork);
                TextView tvView = MainChooseActivity.this.findViewById(R.id.tvView);
                TextView tvWork = MainChooseActivity.this.findViewById(R.id.tvWork);

                if (isonoff)
                {
                    // Слушатель кнопки перехода к Просмотру
                    View.OnClickListener viewListener = new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // Source 1 opens INV for both entries, with ISINV false for viewing
                            // and true for working. Other sources open INV_DETAIL for viewing and
                            // EnterBarcode for working.
                            if (GlobalSetting.idatasource == 1)
                            {
                                Intent intentinv = new Intent(MainChooseActivity.this, INV.class);
                                intentinv.putExtra("ISINV", false);
                                MainChooseActivity.this.startActivity(intentinv);
                            }
                            else
                            {
                                Intent intent = new Intent(MainChooseActivity.this, INV_DETAIL.class);
                                MainChooseActivity.this.startActivity(intent);
                            }
                        }
                    };
                    // Слушатель кнопки перехода к Ведению
                    View.OnClickListener workListener = new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            if (GlobalSetting.idatasource == 1)
                            {
                                Intent intentinv = new Intent(MainChooseActivity.this, INV.class);
                                intentinv.putExtra("ISINV", true);
                                MainChooseActivity.this.startActivity(intentinv);
                            }
                            else
                            {
                                Intent intent = new Intent(MainChooseActivity.this, EnterBarcode.class);
                                MainChooseActivity.this.startActivity(intent);
                            }
                        }
                    };
                    // requireNonNull throws NullPointerException right here if the layout lacks
                    // one of these ids.
                    Objects.requireNonNull(tvView).setTextColor(Color.parseColor("#ffffff"));
                    Objects.requireNonNull(tvWork).setTextColor(Color.parseColor("#ffffff"));
                    Objects.requireNonNull(ivWork).setImageResource(R.mipmap.buttom);
                    Objects.requireNonNull(ivView).setImageResource(R.mipmap.buttom);
                    ivView.setOnClickListener(viewListener);
                    ivWork.setOnClickListener(workListener);
                    tvView.setOnClickListener(viewListener);
                    tvWork.setOnClickListener(workListener);
                    ivView.invalidate();
                    ivWork.invalidate();
                    tvView.invalidate();
                    tvWork.invalidate();
                }
                else
                {
                    // Clearing the listeners is what actually disables the entries; the grey
                    // colour and the off image only show that state.
                    Objects.requireNonNull(ivWork).setOnClickListener(null);
                    Objects.requireNonNull(ivView).setOnClickListener(null);
                    Objects.requireNonNull(tvView).setOnClickListener(null);
                    Objects.requireNonNull(tvWork).setOnClickListener(null);
                    tvView.setTextColor(Color.parseColor("#C0C0C0"));
                    tvWork.setTextColor(Color.parseColor("#C0C0C0"));
                    ivWork.setImageResource(R.mipmap.bottom_off);
                    ivView.setImageResource(R.mipmap.bottom_off);
                    ivView.invalidate();
                    ivWork.invalidate();
                    tvView.invalidate();
                    tvWork.invalidate();
                }
            }
        });
    }
    /**
     * Posts to the UI thread, so background workers such as the FileCreate job can call it.
     */
    public void ShowToast(final String toast)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(MainChooseActivity.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The text argument is not used. The entries are re-evaluated as in onCreate, except that the
     * server address is read from the stored firebird_url preference instead of
     * GlobalSetting.fb_server.
     */
    public void RetString(String txt)
    {
        if (GlobalSetting.idatasource > 1)
        {
            SetViewOnOff(true);
        }
        else if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("firebird_url", "").equals(""))
        {
            SetViewOnOff(false);
        }
        else
        {
            SetViewOnOff(true);
        }
    }
    /**
     * Without the permission this only requests it, and the user must choose the menu item again
     * after granting. With the permission, the import runs in the background behind a progress
     * dialog.
     */
    public void FileParse()
    {
        if (hasPermissions())
        {
         AsyncProgressDialog.ShowAsyncProgressDialog(MainChooseActivity.this, "Загрузка из файла", false, new AsyncProgressDialog.AsyncProgressDialogListener()
            {
                @Override
                public void onBackgroundWork()
                {
                    try
                    {
                        File txtFile = new File(GlobalSetting.path_to_get_data);
                        // The file at GlobalSetting.path_to_get_data is read as windows-1251, and
                        // each line is treated as one SQL statement.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(txtFile), "windows-1251"));
                        SQLiteDatabase db;
                        if (mDatabaseHelper == null) mDatabaseHelper = new DatabaseHelper(MainChooseActivity.this, "ztrade.db", null, GlobalSetting.versionBase);
                        db = mDatabaseHelper.getWritableDatabase();
                        // INV is emptied before import, so a load replaces earlier data instead of
                        // merging. If the file cannot be opened, the exception comes earlier and
                        // the table is left as it was.
                        db.execSQL("delete from INV;");
                        String mLine;
                        while ((mLine = reader.readLine()) != null)
                        {
                            // Blank lines are skipped. Each other line runs on its own, and a
                            // failing statement is only logged, so the remaining lines still run.
                            if (!mLine.equals(""))
                            {
                                try
                                {
                                    db.execSQL(mLine);
                                }
                                catch (Exception e)
                                {
                                    Log.d("sqlinsert", e.getMessage());
                                }
                            }
                        }
                        reader.close();
                        db.close();
                        // The event is shown as a toast by onMessageEvent on the main thread, but
                        // only while this activity is registered.
                        EventBus.getDefault().post(new MessageEvent("Данные загружены успешно!"));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // The dialog must be built on the UI thread because this catch block runs
                        // on the background worker. If the user confirms, the chosen .txt file
                        // becomes the import path and its folder becomes the export path. The load
                        // then has to be started again.
                        MainChooseActivity.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainChooseActivity.this);
                                builder.setTitle("Ошибка");
                                builder.setMessage("Файл не удалось обработать, указать местоположение файла?");
                                builder.setPositiveButton("Указать", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        OpenFileDialog fileDialog = new OpenFileDialog(MainChooseActivity.this)
                                                .setFilter(".*\\.txt")
                                                .setOpenDialogListener(new OpenFileDialog.OpenDialogListener()
                                                {
                                                    @Override
                                                    public void OnSelectedFile(String fileName)
                                                    {
                                                        // Both paths are saved in the default preferences as
                                                        // well as GlobalSetting, so the choice outlasts this
                                                        // process.
                                                        GlobalSetting.path_to_get_data = fileName;
                                                        GlobalSetting.path_to_set_data = new File(GlobalSetting.path_to_get_data).getParent();

                                                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainChooseActivity.this);
                                                        SharedPreferences.Editor editor = settings.edit();
                                                        editor.putString("path_to_get_data", GlobalSetting.path_to_get_data);
                                                        editor.putString("path_to_set_data", GlobalSetting.path_to_set_data);
                                                        editor.apply();
                                                    }
                                                });
                                        fileDialog.show();
                                    }
                                });
                                builder.setNegativeButton("Отменить", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                }
            });
        }
        else
        {
            requestPerms();
        }
    }
    /**
     * Requests the permission when it is missing. Otherwise it writes the counted quantities from
     * INV to invent_result.txt in the import file's folder, in the background.
     */
    public void FileCreate()
    {
        if (hasPermissions())
        {
            AsyncProgressDialog.ShowAsyncProgressDialog(MainChooseActivity.this, "Загрузка из файла", false, new AsyncProgressDialog.AsyncProgressDialogListener()
            {
                @Override
                public void onBackgroundWork()
                {
                    try
                    {
                        // "-" marks the import path as not set, so only a toast is shown and no
                        // file is written.
                        if (GlobalSetting.path_to_get_data.equals("-"))
                        {
                            MainChooseActivity.this.ShowToast("Возможно неверный путь к файлу, укажите в настройках");
                        }
                        else
                        {
                            //открываем полученный файл
                            File txtFile = new File(GlobalSetting.path_to_get_data);
                            //в этой же папке резуьлтаты сохраняются в файл invent_result.txt
                            File txtFileResult = new File(txtFile.getParent() + "/invent_result.txt");
                            //если такой файл существует то удаляем его и создаем новый чистый
                            if (txtFileResult.delete())
                            {
                                // If delete returns false because the file is absent, nothing is
                                // created here; the FileOutputStream below creates or truncates
                                // the file in either case.
                                txtFileResult.createNewFile();
                            }
                            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(txtFileResult), "windows-1251"));
                            SQLiteDatabase db;
                            String line = "";
                            if (mDatabaseHelper == null) mDatabaseHelper = new DatabaseHelper(MainChooseActivity.this, "ztrade.db", null, GlobalSetting.versionBase);
                            db = mDatabaseHelper.getReadableDatabase();
                            //считываем посчитанное количество из таблицы инвентаризации
                            Cursor curs = db.rawQuery("SELECT _id, realquant FROM INV;", null);
                            // On an empty table, getCount is 0, so the loop body never runs and an
                            // empty file is written.
                            curs.moveToFirst();
                            //записываем все результаты в файл
                            for (int i = 0; i < curs.getCount(); i++)
                            {
                                // Each row becomes "_id;realquant;" followed by CRLF. For example,
                                // id 15 with quantity 3 is written as "15;3;\r\n".
                                line = curs.getString(0) + ";" + curs.getString(1) + ";";
                                writer.write(line);
                                writer.write("\r\n");
                                curs.moveToNext();
                            }
                            curs.close();
                            writer.close();
                            db.close();
                            EventBus.getDefault().post(new MessageEvent("Результаты сохранены успешно!"));
                        }
                    }
                    catch (IOException e)
                    {
                        // Failures use the same MessageEvent as success, so the exception text
                        // appears as a toast.
                        EventBus.getDefault().post(new MessageEvent("Не получилось сохранить: "+e.toString()));
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            requestPerms();
        }
    }
    /**
     * Returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
     * MainActivity in the task instead of stacking a new one.
     */
    public void BackHome()
    {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /**
     * Opens SendMailActivity with the SQL error's message, stack trace and statement, addressed to
     * the support mailbox.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SQLErrorEvent(SQLErrorEvent event)
    {
        Intent i = new Intent(this, SendMailActivity.class);
        i.putExtra(SendMailActivity.message, event.sMessage);
        i.putExtra(SendMailActivity.stacktrace, event.sStackTrace);
        i.putExtra(SendMailActivity.sql, event.sSQL);
        i.putExtra(SendMailActivity.mailto, "support@mail.example");
        startActivity(i);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event)
    {
        Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionFailEvent(ConnectionFailEvent event)
    {
        // Any connection failure event closes the app and passes the given message.
        MyLifecycleHandler.CloseApp(this, "Нет связи с серверной базой!");
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityEvent(ActivityEvent event)
    {
        // ActivityEvent reaches every registered subscriber, so the identity check makes only the
        // named instance finish.
        if (event.activity == this)
        {
            this.finish();
        }
    }
    public void onStart()
    {
        super.onStart();
        // Registering in onStart and unregistering in onStop pair up. Events posted while this
        // activity is stopped, such as a worker finishing, are not delivered here.
        EventBus.getDefault().register(this);
    }
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
