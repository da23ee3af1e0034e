/*
 * Static helpers for device state around recording: local IP lookup, free external storage and
 * recording-time estimates, Bluetooth headset status, process and foreground checks, waking and
 * unlocking the screen, locale checks, and status-bar styling. They also run manufacturer-specific
 * lock-screen permission checks. The storage helpers each read the external storage directory
 * through StatFs, and that reading becomes -1 on failure. Two static flags hold call and login
 * state and are changed only through setters that log each change.
 */
package com.zenlalio.mrec.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;

import com.zenlalio.mrec.comm.ylmp4.RecordConfig;
import com.zenlalio.mrec.utils.log.LogHelper;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SystemUtils {
	private static boolean inCall = false;
	private static boolean sipLogin = false;
	private static int defaultLimit = 20;

	/**
	 * @param useIPv4 true for the first IPv4 address, false for the first IPv6 address
	 * @return the first non-loopback address, or 127.0.0.1
	 */
	public static String getLocalIpAddress(boolean useIPv4) {
		try {
			// Interfaces and addresses are walked in the order the system lists them, and the
			// first non-loopback address of the wanted family is returned. Any exception falls
			// through to the loopback fallback.
			List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : networkInterfaceList) {
				List<InetAddress> inetAddressList = Collections.list(networkInterface.getInetAddresses());
				for (InetAddress inetAddress : inetAddressList) {
					if (!inetAddress.isLoopbackAddress()) {
						String ipAddress = inetAddress.getHostAddress();
						// A colon marks an address as IPv6, because dotted IPv4 text never
						// contains one.
						boolean isIPv4 = ipAddress.indexOf(':') < 0;

						if (useIPv4) {
							if (isIPv4)
								return ipAddress;
						} else {
							if (!isIPv4) {
								// strip the zone index suffix
								int percentIndex = ipAddress.indexOf('%');
								// The zone index after '%' is cut off and the rest is upper-cased,
								// so fe80::1%wlan0 becomes FE80::1.
								return percentIndex < 0 ? ipAddress.toUpperCase() : ipAddress.substring(0, percentIndex).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}

		return "127.0.0.1";
	}

	/**
	 * @return available bytes on external storage, or -1 on error
	 */
	public static long getAvailableStorage() {
		try {
			String externalStorageDirectory =
				Environment.getExternalStorageDirectory().getAbsolutePath();
			StatFs stat = new StatFs(externalStorageDirectory);
			// Block size times free block count, with both values as long so that large volumes do
			// not overflow.
			long availableBytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			return availableBytes;
		} catch (Exception e) {
			return -1;
		}
	}

	public static boolean hasEnoughStorage() {
		// The threshold is 500 MiB, or 524,288,000 bytes. The -1 error value always falls below
		// it, so an error reads as not enough.
		return getAvailableStorage() > 500 * 1024 * 1024;
	}

	public static String getAvailableStorageText() {
		try {
			String externalStorageDirectory =
				Environment.getExternalStorageDirectory().getAbsolutePath();
			StatFs stat = new StatFs(externalStorageDirectory);
			long availableBytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
			return formatSize(availableBytes);
		} catch (Exception e) {
			return 0 + "M";
		}
	}

	private static String formatSize(long size) {
		// Zero, negative and error sizes all read as 0M.
		if (size <= 0) {
			return 0 + "M";
		}

		// The pattern keeps one decimal place: 1536 bytes gives 1.5K and 512 bytes gives 512.0B.
		DecimalFormat df = new DecimalFormat("#.0");
		if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1024 * 1024) {
			double data = size / 1024.0;
			return df.format(data) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			double data = size / (1024.0 * 1024.0);
			return df.format(data) + "M";
		} else {
			double data = size / (1024.0 * 1024.0 * 1024.0);
			return df.format(data) + "G";
		}
	}

	public static boolean isBluetoothHeadsetConnected() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}
		// Only a connected headset profile returns true. Every other state returns false.
		if (BluetoothProfile.STATE_CONNECTED ==
			mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)) {
			return true;
		} else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
			== BluetoothHeadset.STATE_DISCONNECTED) {
			return false;
		}
		return false;
	}

	/**
	 * @param time recording duration in milliseconds
	 */
	public static boolean isStorageEnoughFor(int time) {
		int timeInSec = time / 1000;
		// The value is in whole MiB, so the -1 error and anything under 1 MiB both become 0 and
		// fail. For 60000 ms the check below needs availableSpace - 500 >= 90, so 590 MiB free is
		// the least that passes. The integer division by 1000 drops any part of a second.
		long availableSpace = getAvailableStorage() / (1024 * 1024);
		if (availableSpace <= 0) {
			return false;
		}

		// keep 500 MB in reserve plus 1.5 MB per second
		if ((availableSpace - 500) < (timeInSec * 1.5)) {
			return false;
		}
		return true;
	}

	public static String getProcessName(Context context) {
		int pid = Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
			.getRunningAppProcesses()) {
			// Returns the process name of the entry whose pid matches this process, or an empty
			// string when none matches.
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

	public static void setSipLogin(boolean sipLogin) {
		// Each change is logged at error level before the flag is stored.
		LogHelper.logError("siplogin :" + sipLogin);
		SystemUtils.sipLogin = sipLogin;
	}

	public static void setInCall(boolean inCall) {
		LogHelper.logError("incall :" + inCall);
		SystemUtils.inCall = inCall;
	}

	public static boolean isSipLogin() {
		return sipLogin;
	}

	public static boolean isInCall() {
		return inCall;
	}

	public static boolean isAppInBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
			.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
			.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The first process named after the package decides the result: any importance other
			// than foreground counts as background. If no such process exists, the result is
			// false.
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					LogHelper.logDebug("back" + appProcess.processName);
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public static final void wakeUpAndUnlock(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock
			wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "mrec:tag");
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, so the lock is
		// released straight away instead of being held.
		wl.acquire();
		wl.release();
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("unLock");
		keyguardLock.disableKeyguard();

		// bring this app's task to the front
		ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
		// Among up to 100 running tasks, the first whose top activity belongs to this package is
		// moved to the front. If none matches, nothing is raised.
		for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(100)) {
			if (task.topActivity.getPackageName().equals(context.getPackageName())) {
				LogHelper.logError("--------------------------------------------------->" + task.topActivity.getShortClassName());
				activityManager.moveTaskToFront(task.id, 0);
				return;
			}
		}
	}

	public static String estimateRecordingHours(RecordConfig rec) {
		// Free bytes times 8 are divided, in whole units, by rec.bitrate plus 64000. With a
		// bitrate of 2,000,000 and 1 GiB free, 8,589,934,592 / 2,064,000 gives 4161, which is
		// shown as 1.2 hours.
		long kbpersec = rec.bitrate + 64 * 1000;
		long sec = (getAvailableStorage() * 8) / kbpersec;
		DecimalFormat df = new DecimalFormat("0.0");

		return df.format(sec / 3600.0);
	}

	public static boolean isChineseLocale() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String country = locale.getCountry().toLowerCase();

		// Any locale whose language is zh returns true, whatever the country.
		if ("zh".equals(language)) {
			if ("cn".equals(country) || "tw".equals(country)) {
				return true;
			}
			return true;
		}

		return false;
	}

	public static void setImmersive(Activity activity, int color, int alpha, int iconColor, boolean transSys, boolean drawStatus) {
		// Passes every argument unchanged to the Immersive helper's setContentView.
		com.hacknife.immersive.Immersive.setContentView(activity, color, alpha, iconColor, transSys, drawStatus);
	}

	public static void setStatusBarColors(Activity activity, int statusBarColor, int navBarColor) {
		com.hacknife.immersive.Immersive.setStatusBarColor(activity, statusBarColor);
		com.hacknife.immersive.Immersive.setNavigationBarColor(activity, navBarColor);
	}

	/**
	 * Queries a manufacturer permission provider for the row matching this package. Returns true
	 * only when that row's currentstate column is 0. No cursor, no row, or any exception gives
	 * false, and the cursor is closed on the paths that opened it.
	 */
	public static boolean isVivoLockScreenShown(Context context) {
		String packageName = context.getPackageName();
		LogHelper.logError("check vivo lockshow");
		Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action");

		String selection = "pkgname = ?";
		String[] selectionArgs = new String[]{packageName};
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, selection,
				selectionArgs, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int property = cursor.getInt(cursor.getColumnIndex("currentstate"));
					cursor.close();
					return property == 0 ? true : false;
				} else {
					cursor.close();
					return false;
				}
			}
		} catch (Exception e) {
			LogHelper.logError("" + e.toString());
			if (cursor != null) {
				cursor.close();
			}
			return false;
		}
		return false;
	}

	public static boolean isXiaomiLockScreenShown(Context context) {
		LogHelper.logError("check xiaomi lockshow");
		// Below API 19 the check is skipped and reported as true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				// checkOpNoThrow is looked up by reflection and called with an op code, this uid
				// and the package name, and its result is compared with MODE_ALLOWED. Any
				// reflection or invocation failure is logged and ends in false.
				Method opMethod = ops.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);

				// vendor-specific op code checked for showing on the lock screen
				int op = 10020;
				int result = (int) opMethod.invoke(ops, op, Process.myUid(), context.getPackageName());
				return result == AppOpsManager.MODE_ALLOWED ? true : false;
			} catch (Exception e) {
				LogHelper.logError("" + e.toString());
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The manufacturer name is matched case-insensitively by substring and sent to one of the two
	 * checks above. A null name or any other manufacturer is reported as true.
	 */
	public static boolean isLockScreenShown(Context context) {
		String manufacturerName = Build.MANUFACTURER;
		if (manufacturerName == null) {
			return true;
		} else {
			LogHelper.logError("manu:" + manufacturerName);
			if (manufacturerName.toLowerCase().contains("vivo")) {
				return isVivoLockScreenShown(context);
			} else if (manufacturerName.toLowerCase().contains("xiaomi")) {
				return isXiaomiLockScreenShown(context);
			} else {
				return true;
			}
		}
	}

	/**
	 * For manufacturer names matching the substrings below, opens the matching permission screen
	 * through PermissionUtils. A null name or any other name does nothing.
	 */
	public static void applyLockScreenWorkaround(Context context) {
		String manufacturerName = Build.MANUFACTURER;
		if (manufacturerName == null) {
			return;
		} else {
			if (manufacturerName.toLowerCase().contains("xiaomi") || manufacturerName.toLowerCase().contains("redmi")) {
				PermissionUtils.openMiuiPermissionEditor(context);
			} else if (manufacturerName.toLowerCase().contains("vivo")) {
				PermissionUtils.openVivoPermissionDetails(context);
			} else {
				return;
			}
		}
	}
}
