/*
 * Decides at startup whether the installed app may keep running, by comparing its version code
 * with the one a server reports, and tells a listener with onPass or onStop. The constructor reads
 * the installed version code and shows a message on rooted devices. Otherwise it shows a notice on
 * debug builds and then calls checkAppVer, which posts device details to the server.
 * httpGetVersionHandler reads the reply and either passes, prompts for an optional or forced
 * update, or fails. goUpdate opens the matching store page and then reports onStop. Listener calls
 * arrive later through dialog dismissals or handler messages, so setOnCheckedListener belongs
 * right after construction.
 */
package tordalix.app.libs.auth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.HALApplication;
import tordalix.app.libs.R;
import tordalix.app.libs.dialog.AlertDialog;
import tordalix.app.libs.model.Functions;
import tordalix.app.libs.model.RetrofitModel;
import tordalix.app.libs.model.RootingCheck;

import java.util.List;

import org.json.JSONObject;

// 앱 버전 체크
public class AppVersion {
	/**
	 * Never null-checked, so it must be set before the first dialog closes or the server replies.
	 */
	private OnCheckedListener _checkedListener;
	private Context _context;
	private String _packageName;
	/**
	 * Package name taken from the server's "app_name2"; once set, goUpdate sends the user to it
	 * instead of the running package.
	 */
	private String _newPackageName;
	/**
	 * Installed versionCode compared with the server's "ver". It stays 0 if the package lookup
	 * fails, but that path returns before any server call.
	 */
	private int _curVersion;

	/**
	 * Values of the server's "type" field. A newer version with any other type shows nothing and
	 * calls no listener method.
	 */
	private final int NEED_UPDATE = 0;     // 강제 업데이트
	private final int NOTIFY_UPDATE = 1;   // 일반 업데이트

	public AppVersion(Context context) {
		this._context = context;

		PackageManager manager = context.getPackageManager();
		_packageName = context.getApplicationInfo().packageName;

		try {
			PackageInfo info = manager.getPackageInfo(_packageName, 0);
			_curVersion = info.versionCode;
		}
		catch (PackageManager.NameNotFoundException nf) {
			// If the app's own package cannot be looked up, a message is shown and closing it ends
			// the check with onStop.
			String message = context.getString(R.string.app_ver_1);
			AlertDialog build = new AlertDialog(_context, message, false);
			build.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					fail();
				}
			});
			build.show();
			return;
		}

		// On a rooted device only a message is shown; the version check never runs and the
		// listener gets no callback.
		if(RootingCheck.isRooting(context)) {
			String message = context.getString(R.string.app_ver_2);
			AlertDialog alert = new AlertDialog(context, message, false);
			alert.show();
		}
		else {
			// Debug build types show a development-server notice first and start the check only
			// when it is dismissed.
			if(((HALApplication) context.getApplicationContext()).getSettings().build_type().contains(
				"debug")) {
				AlertDialog alert = new AlertDialog(context, "개발서버 입니다.", false);
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						checkAppVer();
					}
				});
				alert.show();
			}
			else {
				checkAppVer();
			}
		}
	}

	private void checkAppVer() {
		RetrofitModel mRestMoudle = new RetrofitModel(_context);
		// The "device" parameter follows the store type: "google" sends android and "tstore" sends
		// tstore. Any other store type sends no device field.
		if(((HALApplication) _context.getApplicationContext()).getSettings().store_type().indexOf(
			"google") != -1)
		{
			mRestMoudle.addParam("device", "android");
		}
		else if(((HALApplication) _context
			.getApplicationContext()).getSettings().store_type().indexOf("tstore") != -1)
		{
			mRestMoudle.addParam("device", "tstore");
		}
		mRestMoudle.addParam("app_name", _packageName);
		mRestMoudle.addParam("device_id", Functions.getWidevineId(_context));
		mRestMoudle.addParam("device_name", Functions.getDevicesName(_context));
		mRestMoudle.addParam("device_os_ver", Functions.getDevicesOsVersion(_context));
		mRestMoudle.setResultHandler(httpGetVersionHandler);
		// A failed request (network, HTTP or unreadable reply) ends the check with onStop.
		mRestMoudle.setErrorHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				fail();
			}
		});
		mRestMoudle.callBackHttp("chk.app.ver");
	}

	public void setOnCheckedListener(OnCheckedListener listener) {
		this._checkedListener = listener;
	}

	/*
	 * =============================================================================================
	 * Http handler
	 * =============================================================================================
	 */
	private Handler httpGetVersionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = (JSONObject) msg.obj;
			try {
				// A false "result" ends the check with no listener callback; an exception below
				// (a null or malformed reply) ends it with onStop.
				if(jo.getBoolean("result")) {
					JSONObject data = jo.getJSONObject("info");
					int newVersion = data.getInt("ver");
					int updateType = data.getInt("type");
					// app_name2 is adopted only when present and non-empty; an empty string keeps
					// the running package as the update target.
					if(data.has("app_name2") && data.getString("app_name2") != null &&
						!data.getString("app_name2").equals(""))
					{
						_newPackageName = data.getString("app_name2");
					}
					// Example: installed 41, server ver 42 and type 0 gives the forced prompt; a
					// server ver of 41 or lower goes straight to onPass.
					if(_curVersion < newVersion) {
						if(updateType == NEED_UPDATE) {
							AlertDialog alert = new AlertDialog(_context, _context.getString(
								R.string.app_ver_3), false);
							alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// A forced update offers no way to continue: dismissal always
									// leads to goUpdate, which ends with onStop.
									goUpdate();
								}
							});
							alert.show();
						}
						else if(updateType == NOTIFY_UPDATE) {
							final AlertDialog alert = new AlertDialog(_context, _context.getString(
								R.string.app_ver_4), true);
							alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// isOk() tells whether the user accepted the update; declining
									// lets the app continue with onPass.
									if(alert.isOk()) {
										goUpdate();
									}
									else {
										success();
									}
								}
							});
							alert.show();
						}
					}
					else {
						success();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				fail();
			}
		}
	};

	private void success() {
		// Listener 콜
		_checkedListener.onPass();
	}

	private void fail() {
		_checkedListener.onStop();
	}

	// 업데이트 페이지 이동
	private void goUpdate() {
		if(_newPackageName != null) {
			_packageName = _newPackageName;
		}
		if(((HALApplication) _context.getApplicationContext()).getSettings().store_type().indexOf(
			"google") != -1)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("market://details?id=" + _packageName));
			_context.startActivity(intent);

		}
		else if(((HALApplication) _context
			.getApplicationContext()).getSettings().store_type().indexOf("tstore") != -1)
		{
			// The store link uses the configured onestore_app_id unless the server sent app_name2.
			String appId = ((HALApplication) _context
				.getApplicationContext()).getSettings().onestore_app_id();
			if(_newPackageName != null) {
				appId = _newPackageName;
			}
			// The link is opened only if one of these store packages is installed (substring match
			// in getOnstore); otherwise nothing is launched.
			if(getOnstore(_context, "com.skt.skaf.A000Z00040") ||
				getOnstore(_context, "com.kt.olleh.storefront") ||
				getOnstore(_context, "com.kt.olleh.istore") ||
				getOnstore(_context, "com.lguplus.appstore") ||
				getOnstore(_context, "android.lgt.appstore"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("onestore://common/product/" + appId));
				_context.startActivity(intent);
			}
		}
		// Reports onStop whether or not a store page was opened, so the caller never continues
		// after an update prompt leads here.
		fail();
	}

	/**
	 * Scans the installed applications and returns true on the first package name that contains
	 * strStore, e.g. "a.b" matches "a.b.c". Any exception, or no match, returns false.
	 */
	public boolean getOnstore(Context context, String strStore) {
		List<ApplicationInfo> packages;

		try {
			PackageManager packageManager = context.getPackageManager();
			packages = packageManager.getInstalledApplications(0);

			for(int i = 0; i < packages.size(); i++) {
				ApplicationInfo packageInfo = packages.get(i);

				if(packageInfo.packageName.indexOf(strStore) != -1) {
					return true;
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/*
	 * =============================================================================================
	 * Listener Interface
	 * =============================================================================================
	 */
	/** 버전 체크 콜백 */
	public interface OnCheckedListener {
		/** 버전 Pass */
		void onPass();
		/** 버전 Stop */
		void onStop();
	}

}
