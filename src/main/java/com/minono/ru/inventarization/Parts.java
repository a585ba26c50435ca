/*
 * Fills a list for a scanned barcode by reading a search SQL template from the local SETTINGS
 * table (SettingType 0, Context 'PARTS') and putting the barcode into its WHERE part.
 * AsyncProgressDialog then runs the query into listView. RetFlag swaps an empty result for a
 * single not-found message row. Picking a row returns its id to the caller with result code 35423.
 * While started, the activity also handles EventBus events: SQL errors open a mail-report screen,
 * messages show a toast, a connection failure closes the app, and an ActivityEvent naming this
 * instance finishes it.
 */
package com.minono.ru.inventarization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.minono.ru.sharedcode.DatabaseHelper;
import com.minono.ru.sharedcode.Dialogs.AsyncProgressDialog;
import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.GridWizard;
import com.minono.ru.sharedcode.Interfaces.IBackHome;
import com.minono.ru.sharedcode.Interfaces.IPosition;
import com.minono.ru.sharedcode.Interfaces.ISetAdapterListView;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.MyLifecycleHandler;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;
import com.minono.ru.sharedcode.events.ConnectionFailEvent;
import com.minono.ru.sharedcode.events.MessageEvent;
import com.minono.ru.sharedcode.events.SQLErrorEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Parts extends AppCompatActivity implements IToast, ISetAdapterListView, IPosition, IBackHome
{
	/**
	 * Created on the first GetQuerySearch call and reused after that.
	 */
	private DatabaseHelper mDatabaseHelper;
	/**
	 * Starts as an empty string and is replaced in onCreate by the "barcode" intent extra. It is
	 * used both as the search text and in the not-found message.
	 */
	private String barcode;
	/**
	 * Holds the SQL template last read from SETTINGS. It stays null until a read succeeds.
	 */
	private String querySearch;

	public Parts()
	{ barcode = ""; }

	public void ShowToast(final String toast)
	{
		// Posting to the UI thread lets callers on background threads show a toast.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(Parts.this, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt every time it is shown, so a change to GlobalSetting.idatasource
		// takes effect the next time it opens.
		SetMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public void SetMenu(final Menu menu) {
		// Clearing first keeps the rebuild from adding the items again.
		menu.clear();
		MenuItem item = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "Настройки");
		Intent intent1 = new Intent(Parts.this, PreferencesActivity.class);
		item.setIntent(intent1);
		// The grid wizard item appears only for data source 1. It passes this class's name so the
		// wizard knows which screen started it.
		if (GlobalSetting.idatasource == 1) {
			menu.add(Menu.NONE, Menu.FIRST, Menu.FIRST, "Мастер сетки")
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					Intent wizard = new Intent(Parts.this, GridWizard.class);
					wizard.putExtra("ActivityName", Parts.this.getClass().getName());
					try {
						startActivity(wizard);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return true;
				} // onMenuItemClick
			});
		} // if
	}

	private void GetQuerySearch()
	{
		if (mDatabaseHelper == null)
			mDatabaseHelper = new DatabaseHelper(this, "ztrade.db", null, GlobalSetting.versionBase);
		// Открываем подключение
		try
		{
			SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
			try
			{
				//Запрос в БД
				Cursor MyCursor = db.rawQuery("select sVALUE from SETTINGS where SettingType = 0 and Context ='PARTS'", null);
				MyCursor.moveToFirst();

				// Only the first row is read. With no row, getString throws; the exception is
				// caught below, and querySearch keeps its old value.
				querySearch = MyCursor.getString(MyCursor.getColumnIndex("sVALUE"));
				MyCursor.close();
			} finally {
				// The database is closed even when the query throws.
				db.close();
			}
		} // try

		catch (Exception e)
		{ e.printStackTrace(); }
	} // GetQuerySearch


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SetMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datainv);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);     // автоматически включит подсветку экрана и не даст ей выключиться.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Создаем тулбар
		ToolBarGenerator.CreateToolBar(this, "Выбор партии","toolbar7", true, GlobalSetting.ProgColor);

		barcode = getIntent().getStringExtra("barcode");
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Data loads only when Wi-Fi is enabled. Otherwise the list stays empty and a toast
		// explains why.
		if (wifiManager.isWifiEnabled())
		{ // Доступна
			GetQuerySearch();
			AsyncProgressDialog.ShowAsyncProgressDialog(this, R.id.listView, WhereConstructor(querySearch, barcode), "Загрузка данных", false);
		}
		else
			ShowToast("Wi-Fi отключен!");

		Objects.requireNonNull((ListView)findViewById(R.id.listView)).getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						return true ;
					}

				});

		Objects.requireNonNull((LinearLayout)findViewById(R.id.GropupFind)).setVisibility(View.GONE);
	} // onCreate

	public void onClick1(View v) { FindRows(); }

	/**
	 * Cuts the query just after its last "where" and rebuilds the tail with the escaped search
	 * text in place of %s. Example: "select id from P where bc='%s' order by id" with "A'1" gives
	 * "select id from P where  bc='A''1' order by id". With an empty search text, the condition is
	 * dropped, giving "select id from P where order by id". Without "order" and with an empty
	 * search text, the result ends at "where".
	 */
	public String WhereConstructor(String fullQuery, String searchString)
	{
		// Вынимаем из запроса условие where, если оно имеется
		int iposwhere = fullQuery.toLowerCase().lastIndexOf("where");
		int iposorder = fullQuery.toLowerCase().lastIndexOf("order");
		// Doubling single quotes keeps the text inside its SQL string literal.
		searchString = searchString.replace("'", "''");
		// The test uses > 0, not >= 0, so an "order" at the very start of the text is treated as
		// no ORDER BY.
		if (iposorder > 0)
			return fullQuery.substring(0, iposwhere + 5) + (searchString.equals("") ? " " + fullQuery.substring(iposorder, fullQuery.length()) :  " " + fullQuery.substring(iposwhere + 5, fullQuery.length()).replace("%s", searchString));
		else return fullQuery.substring(0, iposwhere + 5) + (!searchString.equals("") ? fullQuery.substring(iposwhere + 5, fullQuery.length()).replace("%s", searchString) : "" );
	} // WhereConstructor

	public void FindRows()
	{
		EditText mEditText = findViewById(R.id.edFind);
		// The trimmed text is written back, so the field shows exactly what is searched.
		mEditText.setText(mEditText.getText().toString().trim());
		// The template is read again from SETTINGS on each search.
		GetQuerySearch();


		AsyncProgressDialog.ShowAsyncProgressDialog(this, R.id.listView, WhereConstructor(querySearch, mEditText.getText().toString()), "Загрузка данных", false);
	}  // FindRows

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void RetFlag() {
		ListView mListView = findViewById(R.id.listView);
		// When the query returned no rows, the empty adapter is replaced by a one-row
		// SimpleAdapter that shows the not-found message with the barcode.
		if (Objects.requireNonNull(mListView).getAdapter().getCount() == 0) {
			ArrayList<Map<String, String>> data = new ArrayList<>();
			Map<String, String> m;
			m = new HashMap<String, String>();
			m.put("Column", "ШК '" + barcode + "' не найдено ни одного товара ни на текущих остатках, ни в истории за время работы системы автоматизации. Отложите товар для последующего оприходования." );
			data.add(m);


			ListAdapter adapter = new SimpleAdapter(this, data, android.R.layout.simple_list_item_1, new String[] {"Column"},
				new int[] {android.R.id.text1});
			mListView.setAdapter(adapter);
		}
	} // RetFlag

	@Override
	public void SelPosition(View v, String position) {
		Intent i = new Intent(); // передаём в эту переменную все наши extras
		// position must be a numeric string, because Integer.valueOf throws on anything else. The
		// caller reads the value under "id" when the result code is 35423.
		i.putExtra("id",Integer.valueOf(position));
		setResult(35423,i);
		finish();
	}

	@Override
	public void LongClickSelPosition(View v) {

	} // LongClickSelPosition

	@Override
	public void BackHome() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity to the front and closes the activities above
		// it in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	//Информация об ошибке SQL.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void SQLErrorEvent(SQLErrorEvent event) {
		((EditText) findViewById(R.id.edFind)).setText("");
		// The search field is cleared first. The error message, stack trace and failing SQL are
		// then handed to SendMailActivity.
		Intent i = new Intent(this, SendMailActivity.class);
		i.putExtra(SendMailActivity.message, event.sMessage);
		i.putExtra(SendMailActivity.stacktrace, event.sStackTrace);
		i.putExtra(SendMailActivity.sql, event.sSQL);
		i.putExtra(SendMailActivity.mailto, "support@mail.example");
		startActivity(i);
	} // SQLErrorEvent

	//Информация о сообщении для отображения.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent event) {
		Toast.makeText(this, event.message, Toast.LENGTH_SHORT).show();
	}

	//Информация об ошибке от системы слежения за соединением.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectionFailEvent(ConnectionFailEvent event) {
		// The lost server connection is treated as fatal, and the whole app is closed with a
		// message.
		MyLifecycleHandler.CloseApp(this, "Нет связи с серверной базой!");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityEvent(ActivityEvent event) {
		// The check compares references, so only the activity object carried by the event
		// finishes.
		if (event.activity == this) {
			finish();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Events are delivered only while the activity is started. Unregistering in onStop keeps
		// each onStart registration single.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

}
