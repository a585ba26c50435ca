/*
 * Shows the device's IP, MAC, SSID and device string in a WebView, in portrait with the screen
 * kept on. The values come from NetworkInfo getters and are placed into an HTML string built in
 * onCreate. The activity closes on the Up button, or when an ActivityEvent that names this exact
 * instance arrives through EventBus while it is started.
 */
package com.minono.ru.inventarization;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.NetworkInfo;
import com.minono.ru.sharedcode.ToolBarGenerator;
import com.minono.ru.sharedcode.events.ActivityEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetworkInfoActivity extends AppCompatActivity
{
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the Up/Home button is handled here; every other item goes to the superclass.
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
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webviewlayout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);     // автоматически включит подсветку экрана и не даст ей выключиться.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ToolBarGenerator.CreateToolBar(this, "Информация об устройстве", "toolbar3", true, GlobalSetting.ProgColor);



		NetworkInfo networkInfo = new NetworkInfo(this);

		WebView Browser = findViewById(R.id.webview1);
		// The style block comes before the opening html tag. It places the container's corner at
		// 25% of the page and then shifts it back by 25% of its own size.
		String html =
				"<style>.container {\n" +
					"    position: absolute;\n" +
					"    top: 25%;\n" +
					"    left: 25%;\n" +
					"    -moz-transform: translateX(-25%) translateY(-25%);\n" +
					"    -webkit-transform: translateX(-25%) translateY(-25%);\n" +
					"    transform: translateX(-25%) translateY(-25%);\n" +
				"}</style>";

		html += "<html><head>" +
				"<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
				"</head><body>";
		html +=
		"<div class=\"container\">\n" +
		"    <span>IP: " + networkInfo.getIpString() + "</span><br>\n" +
		"    <span>MAC: " + networkInfo.getMacString() + "</span><br>\n" +
		"    <span>SSID: " + networkInfo.getSSIDString() + "</span><br>\n" +
		"    <span>DEVICE: " + networkInfo.getDeviceString() + "</span><br>\n" +
		"</div>";

		html += "</body>";
		// requireNonNull throws at once if the layout has no webview1. The page is passed as data,
		// not as a URL.
		Objects.requireNonNull(Browser).loadData(html, "text/html; charset=UTF-8", null);


	} // onCreate


	@Override
	public void onStart() {
		super.onStart();
		// Subscribers receive events only between onStart and onStop. Pairing register with
		// unregister stops EventBus from rejecting a second registration when the activity is
		// started again.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	//Запрос на закрытие этой активности.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityEvent(ActivityEvent event) {
		// The check compares references, so only the activity object carried by the event
		// finishes.
		if (event.activity == this) {
			finish();
		}
	}
}
