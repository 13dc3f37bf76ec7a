/*
 * Handles Wi-Fi and Bluetooth state broadcasts, but only when the matching lock preference is on
 * and isFrozen is off. Each radio has a flag preference, wifiDisabled or btDisabled. One state
 * change writes the flag, and the turning-on path reads it before switching the radio back off.
 * After a short delay, AppLockActivity opens if the radio is still off, with an extra that names
 * which lock applies.
 */
package smart.calculator.gallerylock;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import secret.applock.AppLockActivity;

public class WifiBtReceiver extends BroadcastReceiver {
	private Context context;
	String tag = getClass().getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Kept in a field so the delayed runnables can start the activity after onReceive has
		// returned.
		this.context = context;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = prefs.edit();
		
		boolean wifiLock = prefs.getBoolean("wifiLock", false);
		boolean btLock = prefs.getBoolean("btLock", false);

		if (intent.getAction().equalsIgnoreCase(
				WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			if (wifiLock) {
				if(!prefs.getBoolean("isFrozen", false)){
					int wifiState = intent.getIntExtra(
							WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
					if(wifiState == WifiManager.WIFI_STATE_DISABLED){
						editor.putBoolean("wifiDisabled", true);
						editor.commit();
					}else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
						final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
						// The default of true means Wi-Fi is switched back off even if no disabled
						// broadcast was ever recorded.
						if(prefs.getBoolean("wifiDisabled", true)){
							wifiManager.setWifiEnabled(false);
						}
						// Show the lock screen if wifi stayed off after the block attempt
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if(!wifiManager.isWifiEnabled()){
									Intent intent = new Intent(WifiBtReceiver.this.context, AppLockActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("wifiLock", true);
									WifiBtReceiver.this.context.startActivity(intent);
								}
							}
						}, 500);
					}
				}
			}
		}
		else if (intent.getAction().equalsIgnoreCase(
				BluetoothAdapter.ACTION_STATE_CHANGED)) {
			if(btLock){
				if(prefs.getBoolean("isFrozen", false))
					return;
				
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_ON:
					// This writes the same btDisabled flag that the turning-on case reads, and
					// nothing in this receiver ever writes it false.
					editor.putBoolean("btDisabled", true);
					editor.commit();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					// Acting on TURNING_ON rather than ON disables the adapter before it finishes
					// starting, and the default of true applies as it does for Wi-Fi.
					if(prefs.getBoolean("btDisabled", true)){
						adapter.disable();
					}
					// Show the lock screen if bluetooth stayed off after the block attempt
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(!adapter.isEnabled()){
								Intent intent = new Intent(WifiBtReceiver.this.context, AppLockActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("btLock", true);
								WifiBtReceiver.this.context.startActivity(intent);
							}
						}
					}, 1000);
					break;
				}
			}
		}
	}
}
