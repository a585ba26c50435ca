/*
 * Finds a server on the local Wi-Fi network over UDP and saves its address. Server_Search records
 * this device's own address and the subnet broadcast address in GlobalSetting, starts a background
 * listener on GlobalSetting.serverPort, and then hands the message "SF" to
 * UDP_Client1.NachrichtSenden. The listener skips packets that come from this device's own
 * interfaces. On the first other reply it stores either the reply text (when idatasource is 1) or
 * the sender's IP, writes it to the default shared preferences, notifies the activity if it
 * implements IToast or IRetString, and stops.
 */
package com.minono.ru.inventarization;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.minono.ru.sharedcode.GlobalSetting;
import com.minono.ru.sharedcode.Interfaces.IRetString;
import com.minono.ru.sharedcode.Interfaces.IToast;
import com.minono.ru.sharedcode.SoundVibroManager;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Enumeration;

public class UDP_Server1
{
	private AsyncTask<Void, Void, Void> async;
	Activity mActivity;
	private static UDP_Server1 Server;
	private static UDP_Client1 Client;
	/**
	 * The loop checks this flag only between packets, so clearing it takes effect after the
	 * current blocking receive returns.
	 */
	private boolean Server_aktiv = true;

	public void runUdpServer(Activity pActivity)
	{
		mActivity = pActivity;
		async = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{ //Hintergrund Prozess
				DatagramSocket s = null;
				try {
					int Clientport = GlobalSetting.serverPort;
					DatagramPacket p;
					// The packet and its 512-byte buffer are reused for every receive, and longer
					// datagrams are cut to 512 bytes; getLength gives the size of the last packet
					// received.
					byte[] buffer = new byte[512];
					p = new DatagramPacket(buffer, buffer.length);
					try {
						s = new DatagramSocket(Clientport); //erstellt UDP Socket
						while (Server_aktiv) {
							s.receive(p); // blockiert bis Paket empfangen
							// The source is compared with the addresses of every up, non-loopback
							// interface, so the device's own messages are not taken as a server
							// reply.
							if (isTheSamePC(p.getAddress())) {
								System.out.println("00000 "+ GlobalSetting.MyAddress.toString()+ " " + p.getAddress().toString());
								continue;
							} else {
								System.out.println("00111 "+  new String(p.getData(), 0, p.getLength()));
								if (GlobalSetting.idatasource == 1) {
									byte[] bt = p.getData();
									// The whole buffer is decoded and then cut to the packet
									// length, which works because windows-1251 maps one byte to
									// one char; "db answer" becomes "db", and a bare "SF" (the
									// search message itself) is ignored so listening goes on.
									String answer = new String(bt, "windows-1251").substring(0, p.getLength()).replace(" answer", "");
									if (answer.equals("SF")) continue;
									GlobalSetting.fb_server = answer;
								} else {
									GlobalSetting.serverIp = p.getAddress().toString().replace('/', ' ').trim();
								}
								// The flag is cleared so that the value saved below turns
								// automatic search off.
								GlobalSetting.autoServerFind = false;

								if (IToast.class.isAssignableFrom(mActivity.getClass())) {
									((IToast) mActivity).ShowToast(GlobalSetting.fb_server);
								}

								if (IRetString.class.isAssignableFrom(mActivity.getClass())) {
									((IRetString) mActivity).RetString("Сервер найден!");
								}

								SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
								SharedPreferences.Editor myEditor = myPreferences.edit();
								if (GlobalSetting.idatasource==1)
									myEditor.putString("firebird_url", GlobalSetting.fb_server);
								else {
										myEditor.putString("preferences_server_ip", GlobalSetting.serverIp);
										myEditor.putString("preferences_server_port", Integer.toString(GlobalSetting.serverPort));
										myEditor.putBoolean("preferences_auto_server_find", GlobalSetting.autoServerFind);
								}
								// commit writes synchronously, which is acceptable here because
								// this runs on the background thread, not the UI thread.
								myEditor.commit();
								myEditor.apply();

								// Clears the "server found" status text shown above.
								if (IRetString.class.isAssignableFrom(mActivity.getClass())) {
									((IRetString) mActivity).RetString("");
								}
								// Sets the flag and breaks, so the listener ends after the first
								// accepted reply.
								stop_UDP_Server();
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally
				{
					// The socket is closed whether the loop ends by break or by exception, which
					// frees the port for the next search.
					if (s != null) s.close();
				}
				return null;
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time on a single thread, so the pool
		// executor keeps this long-blocking listener from holding up other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			async.execute();
	}

	public void stop_UDP_Server()
	{
		Server_aktiv = false;
	}
	private static String Converter(byte[] datagramPacket)
	{
		return new String(datagramPacket);
	}

	private static boolean isTheSamePC(InetAddress adr) {
		try {

			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while(e.hasMoreElements()) {
				NetworkInterface n = e.nextElement();
				if (!n.isLoopback() && n.isUp()) {
					for (InterfaceAddress ia : n.getInterfaceAddresses()) {
						if(adr.getHostAddress().equals(ia.getAddress().getHostAddress())) return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void Server_Search(Activity pActivity) {
		WifiManager wm = (WifiManager) pActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (wm.isWifiEnabled()) {
			String ip = getIPAddress(wm.getConnectionInfo().getIpAddress());
			try {
				GlobalSetting.MyAddress = InetAddress.getByName(ip);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			try {
				GlobalSetting.BroadcastAddress = getBroadcastAddress(pActivity);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (Server != null) Server = null;
			Server = new UDP_Server1();
			Server.runUdpServer(pActivity);
			Client = new UDP_Client1();
			Client.Message = "SF";
			Client.NachrichtSenden();
			Client = null;
		} else {
			if (IToast.class.isAssignableFrom(pActivity.getClass())) {
				SoundVibroManager.playBeepSoundAndVibrateVeryBad(pActivity);
				((IToast) pActivity).ShowToast("Wi-Fi отключен!");
			}
		}
	}

	/**
	 * The Wi-Fi int holds the first octet in its low byte, so on little-endian hosts it is
	 * byte-reversed first: 0x0501A8C0 becomes 0xC0A80105, whose bytes are 192.168.1.5. If
	 * toByteArray yields other than 4 bytes, getByAddress throws and null is returned.
	 */
	private static String getIPAddress(int sbyte) {
		String ip = null;
		byte[] bytes = BigInteger
				.valueOf(
						ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer
								.reverseBytes(sbyte) : sbyte).toByteArray();
		try {
			ip = InetAddress.getByAddress(bytes).getHostAddress();
		} catch (UnknownHostException e) {
			Log.e("WIFIIP", "Unable to get host address.");
		}
		return ip;
	}


	private static InetAddress getBroadcastAddress(Activity pActivity) throws IOException {
		WifiManager wifi = (WifiManager) pActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// Takes the lowest byte first as the first octet, to match the layout of the DhcpInfo
		// ints.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) (broadcast >> k * 8);
		return InetAddress.getByAddress(quads);
	}
	
}
