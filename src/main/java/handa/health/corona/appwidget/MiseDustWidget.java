/*
 * Drives a home-screen widget that shows PM10 and PM2.5 grades for a location. onUpdate schedules
 * a half-hour inexact alarm and calls updateUI, which starts a WeatherController load and wires
 * the tap targets. The controller's listener calls showWeather or showFailWeather, which edit one
 * cached RemoteViews and push it as a partial update to every widget id of this class. Broadcasts
 * carrying this class's refresh or alarm action reach onReceive and start another load; the
 * refresh also shows a spinner for one second. Subclasses change the layout, mode, request code
 * and actions by overriding the protected methods.
 */
package handa.health.corona.appwidget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import handa.health.corona.R;
import handa.health.corona.StartActivity;
import handa.health.corona.controller.WeatherController;
import handa.health.corona.data.PmNew;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.Util;
import handa.health.corona.util.WeatherInfoUtil;

/**
 * 미세먼지 UI 위젯
 */
public class MiseDustWidget extends AppWidgetProvider {
	// Listener
	// ------------------------------------------------------------------>
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		LogUtil.d(TAG, "onEnable");
	}

	// AppWidget 이 업데이트 될때 호출한다.
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		LogUtil.d(TAG, "onUpdagte");
		setAlarmWeather(context);
		updateUI(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		LogUtil.d(TAG, "onAppWidgetOptionsChanged");
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		LogUtil.d(TAG, "onDisabled");
		// Runs when the last widget of this class is removed and cancels the half-hour alarm.
		removeAlarm(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super.onReceive dispatches the standard widget broadcasts to onUpdate, onDisabled and
		// the rest; the switch then handles only this class's own actions, and any other action
		// matches no case.
		super.onReceive(context, intent);
		switch (intent.getAction()) {
			case ACTION_REFRESH_WEATHER:
				// Mode 0 load; the spinner replaces both refresh buttons, and the change is pushed
				// right away.
				updateWeather(context, 0);
				RemoteViews remoteViews = getRemoteViews();
				remoteViews.setViewVisibility(R.id.aviRotate, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btnWeatherRefresh, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.btnNotWeatherRefresh, View.INVISIBLE);
				updatePartialWidgets(context);
				// The Handler is bound to the receiving thread's looper and runs this after a
				// fixed 1,000 ms, whether or not the load has finished. It restores the refresh
				// button, and when neither coarse nor fine location permission is granted it sends
				// the PendingIntent that opens this app's details screen in system settings.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						remoteViews.setViewVisibility(R.id.aviRotate, View.GONE);
						remoteViews.setViewVisibility(R.id.btnWeatherRefresh, View.VISIBLE);

						updatePartialWidgets(context);

						if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							try {
								getPermissionSettingIntent(context).send();
							} catch (PendingIntent.CanceledException e) {
								e.printStackTrace();
							}
						}
					}
				}, 1_000L);

				break;
			case ACTION_ALARM_WEATHER:
				updateWeather(context, 0);
				break;
		}
	}

	// ------------------------------------------------------------------>

	// Fun
	// ------------------------------------------------------------------>
	protected void updateUI(Context context) {
		// Both steps write into the same cached RemoteViews and each one pushes it, so the later
		// push also resends the earlier changes.
		updateWeather(context, 0);
		setClickEvent(context);
	}

	protected void setClickEvent(Context context) {
		RemoteViews remoteViews = getRemoteViews();
		remoteViews.setOnClickPendingIntent(R.id.llayoutForTop, getStartAppIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.llayoutForContent, getStartAppIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btnWeatherRefresh, getRefreshWeatherIntent(context, ACTION_REFRESH_WEATHER));
		remoteViews.setOnClickPendingIntent(R.id.btnNotWeatherRefresh, getRefreshWeatherIntent(context, ACTION_REFRESH_WEATHER));
		updatePartialWidgets(context);
	}

	// 알람을 설정한다.
	// 30분에 한번씩 업데이트를 하도록 지시한다.
	protected void setAlarmWeather(Context context) {
		// Request code 110 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// widget-id extras. Setting an alarm with an equal PendingIntent replaces the earlier
		// alarm, so repeated onUpdate calls keep a single alarm. ELAPSED_REALTIME does not wake
		// the device; the first run comes about 30 minutes from now and then about every 30
		// minutes.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 110, getWidgetIntentWithIds(context, getClass(), ACTION_ALARM_WEATHER), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (pendingIntent != null && alarmManager != null) {
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
			LogUtil.d(TAG, "setAlarm");
		}
	}

	// 알람을 취소한다.
	protected void removeAlarm(Context context) {
		Intent alarmIntent = new Intent(context, getClass());
		alarmIntent.setAction(ACTION_ALARM_WEATHER);
		// PendingIntent matching ignores extras, so this intent without widget ids still finds the
		// alarm set above. FLAG_NO_CREATE yields null when no alarm exists. Cancelling the
		// PendingIntent as well makes later lookups return null.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 110, alarmIntent, PendingIntent.FLAG_NO_CREATE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (pendingIntent != null && alarmManager != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
			LogUtil.d(TAG, "removeAlarm");
		}
	}

	// 날씨정보를 로드한다.
	protected void updateWeather(final Context context, final int mode) {
		// The listener maps each outcome to a showFailWeather type: 0 for missing permission, 1
		// for GPS off, 2 for any other failure, passing the controller's message through.
		new WeatherController(context, mode, new WeatherController.LoadListener() {
			@Override
			public void onLoaded(PmNew pmNew, String sidoName, String sigunguName, String dongName, boolean isSuccess) {
				showWeather(context, pmNew, sidoName, sigunguName, dongName, "로드 성공", mode);
			}

			@Override
			public void onFailed(String msg, int code) {
				showFailWeather(context, msg, mode, 2);
			}

			@Override
			public void onNeedPermission() {
				showFailWeather(context, "권한>위치>'허용' 필요", mode, 0);
			}

			@Override
			public void onNeedGps() {
				showFailWeather(context, "GPS를 켜주세요", mode, 1);
			}
		});
	}

	/**
	 * Resets to the failed state: spinner hidden, refresh button shown, readings invisible but
	 * still taking space, and the update title shown instead of the date. Then exactly one message
	 * view is shown according to type; any other type leaves both message views hidden.
	 */
	public void showFailWeather(Context context, String msg, int mode, int type) {
		LogUtil.d(TAG, msg);
		RemoteViews remoteViews = getRemoteViews();
		remoteViews.setViewVisibility(R.id.aviRotate, View.GONE);
		remoteViews.setViewVisibility(R.id.btnWeatherRefresh, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.tvPermissionNoData, View.GONE);
		remoteViews.setViewVisibility(R.id.llayoutForWeatherContent, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.tvUpdateTitle, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.tvRegDate, View.GONE);
		remoteViews.setViewVisibility(R.id.tvArea, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.tvNoData, View.GONE);
		// Type 0 shows fixed text and ignores msg; type 1 shows msg itself.
		if (type == 0) {
			remoteViews.setViewVisibility(R.id.tvPermissionNoData, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tvPermissionNoData, "권한 설정이 필요합니다.\n새로고침을 눌러주세요.");
		} else if (type == 1) {
			remoteViews.setViewVisibility(R.id.tvPermissionNoData, View.VISIBLE);
			remoteViews.setTextViewText(R.id.tvPermissionNoData, msg);
		} else if (type == 2) {
			remoteViews.setViewVisibility(R.id.tvNoData, View.VISIBLE);
		}
		updatePartialWidgets(context);
	}

	public void showWeather(Context context, PmNew pmNew, String sidoName, String sigunguName, String dongName, String msg, int mode) {
		LogUtil.d(TAG, msg);
		RemoteViews remoteViews = getRemoteViews();
		// In any mode other than 0 the area text becomes district plus dong, for example
		// sigunguName A and dongName B give "A B".
		if (mode != 0) {
			dongName = sigunguName + " " + dongName;
		}
		// These visibility changes apply even when pmNew or dongName is null. In that case only
		// they are pushed, and the texts and icons set earlier stay as they were.
		remoteViews.setViewVisibility(R.id.aviRotate, View.INVISIBLE);
		remoteViews.setViewVisibility(R.id.btnWeatherRefresh, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.tvPermissionNoData, View.GONE);
		remoteViews.setViewVisibility(R.id.tvUpdateTitle, View.GONE);
		remoteViews.setViewVisibility(R.id.tvRegDate, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.tvArea, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.llayoutForWeatherContent, View.VISIBLE);

		if (pmNew != null && dongName != null) {
			remoteViews.setTextViewText(R.id.tvArea, dongName);
			remoteViews.setViewVisibility(R.id.tvRegDate, View.VISIBLE);
			remoteViews.setViewVisibility(R.id.tvNoData, View.INVISIBLE);
			// A missing reading becomes the string 10. Below, any non-numeric reading also becomes
			// 10, so both cases are graded as 10 instead of failing.
			String pm10data        = pmNew.getPm10Value() == null ? "10" : pmNew.getPm10Value();
			String pm25data        = pmNew.getPm25Value() == null ? "10" : pmNew.getPm25Value();
			String str_date        = pmNew.getStr_date();
			String hour            = pmNew.getHour();

			hour     = hour != null ? hour + ":00" : null;

			String date = "";
			// A yyyy-MM-dd value becomes "MM/dd", and hour "14" became "14:00" above, giving
			// "MM/dd 14:00". Without a dash the date part stays empty; without an hour only the
			// date is shown.
			if (str_date != null && str_date.indexOf("-") != -1) {
				String[] arr = str_date.split("-");
				date         = arr[1] + "/" + arr[2];
			}

			remoteViews.setTextViewText(R.id.tvRegDate, hour != null ? date + " " + hour : date);
			LogUtil.v("지역:" + date + " " + hour);

			int pm10grad = Util.isNumeric(pm10data) == true ? ((pm10data != null) ? Integer.parseInt(pm10data) : 0) : 10;
			int pm25grad = Util.isNumeric(pm25data) == true ? ((pm25data != null) ? Integer.parseInt(pm25data) : 0) : 10;

			// Each reading becomes a grade label and then a comparable value; the larger value
			// picks which pollutant drives the main icon and the message, and a tie goes to PM10.
			// For example, pm10Value 2 and pm25Value 3 select the PM2.5 icon and the
			// getMiseDustMsg25 text.
			int pm10Value = WeatherInfoUtil.getMiseDustValue(context, WeatherInfoUtil.getParticulateMatterGrade(context, pm10grad));
			int pm25Value = WeatherInfoUtil.getMiseDustValue(context, WeatherInfoUtil.getFineParticulateMatterGrade(context, pm25grad));

			// Outside mode 0 both ivMiseStatus1 and ivMiseStatus2 are filled; mode 0 sets only
			// ivMiseStatus below.
			if (mode != 0) {
				remoteViews.setImageViewResource(R.id.ivMiseStatus1, WeatherInfoUtil.getWidgetMiseDustPm10Resource(context, pm10grad));
				remoteViews.setImageViewResource(R.id.ivMiseStatus2, WeatherInfoUtil.getWidgetMiseDustPm25Resource(context, pm25grad));
			}
			if (pm10Value >= pm25Value) {
				if (mode == 0) {
					remoteViews.setImageViewResource(R.id.ivMiseStatus, WeatherInfoUtil.getWidgetMiseDustPm10Resource(context, pm10grad));
				}
				remoteViews.setTextViewText(R.id.tvMiseDustStatusMsg, WeatherInfoUtil.getMiseDustMsg(context, pm10grad));
			} else {
				if (mode == 0) {
					remoteViews.setImageViewResource(R.id.ivMiseStatus, WeatherInfoUtil.getWidgetMiseDustPm25Resource(context, pm25grad));
				}
				remoteViews.setTextViewText(R.id.tvMiseDustStatusMsg, WeatherInfoUtil.getMiseDustMsg25(context, pm25grad));
			}
			// Each label and colour pair sits in its own try, so a failed lookup for one pollutant
			// still leaves the other set and still reaches the push below.
			try {
				remoteViews.setTextViewText(R.id.tvMiseDustPm10, WeatherInfoUtil.getParticulateMatterGrade(context, pm10grad));
				remoteViews.setTextColor(R.id.tvMiseDustPm10, ContextCompat.getColor(context, WeatherInfoUtil.getMiseDustPm10Color(context.getApplicationContext(), pm10grad)));
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				remoteViews.setTextViewText(R.id.tvMiseDustPm25, WeatherInfoUtil.getFineParticulateMatterGrade(context, pm25grad));
				remoteViews.setTextColor(R.id.tvMiseDustPm25, ContextCompat.getColor(context, WeatherInfoUtil.getMiseDustPm25Color(context.getApplicationContext(), pm25grad)));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		updatePartialWidgets(context);
	}
	// ------------------------------------------------------------------>

	// Public Fun
	// ------------------------------------------------------------------>
	/**
	 * 위젯에서 IDs 를 사용할 수 있는 Action 과 Id를 지정한다.
	 */
	public static Intent getWidgetIntentWithIds(Context context, Class widgetClass, String action) {
		// Carries every widget id of widgetClass that exists when the intent is built, as
		// EXTRA_APPWIDGET_IDS.
		Intent intent = new Intent(context, widgetClass);
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, widgetClass)));
		return intent;
	}
	// ------------------------------------------------------------------>

	// Private Fun
	// ------------------------------------------------------------------>
	/**
	 * 앱을 시작하는 PendingIntent를 만든다.
	 */
	protected PendingIntent getStartAppIntent(Context context) {
		Intent intent = new Intent(context, StartActivity.class);
		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 is shared with getPermissionSettingIntent, but the two intents differ in
		// action and data, so they stay separate PendingIntents.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 일부 업데이트를 한다.
	 */
	protected void updatePartialWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// A partial update merges the recorded actions into what each widget already shows. The
		// cached RemoteViews keeps every action set so far, so each push reapplies all of them to
		// every id.
		appWidgetManager.partiallyUpdateAppWidget(getAppWidgetIds(context), getRemoteViews());
	}

	/**
	 * 위젯의 전체 IDs를 가져던다.
	 */
	private int[] getAppWidgetIds(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Looked up once and then reused for the rest of this instance's life.
		if (_appWidgetIds == null) {
			_appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
		}
		return _appWidgetIds;
	}

	protected PendingIntent getPermissionSettingIntent(Context context) {
		// Opens the system app-details screen for this package. onReceive sends it after a refresh
		// when location permission is missing.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
			Uri.fromParts("package", "handa.health.corona", null)
		);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * 날씨 정보를 다시 불러오는 인탠트 정보를 만든다.
	 */
	protected PendingIntent getRefreshWeatherIntent(Context context, String action) {
		// Targets getClass(), so a subclass's buttons reach the subclass's onReceive; with request
		// code 0 and FLAG_UPDATE_CURRENT, the refresh buttons of one class share one
		// PendingIntent.
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	protected RemoteViews getRemoteViews() {
		// Created on first use and kept, so every show and click method edits the same object;
		// subclasses override this method to use their own layout.
		if (_remoteViews == null) {
			_remoteViews = new RemoteViews("handa.health.corona", R.layout.widget_village_mise_2_x1);
		}
		return _remoteViews;
	}
	// ------------------------------------------------------------------>

	// Variable
	// ------------------------------------------------------------------>
	/**
	 * 위젯 IDs
	 */
	private int[] _appWidgetIds;
	/**
	 * UI
	 */
	protected RemoteViews _remoteViews;
	// ------------------------------------------------------------------>

	// Constant
	// ------------------------------------------------------------------>
	// AppWidget 태그
	private static final String TAG = "misedustwidget";
	/**
	 * Private, so the switch and the alarm methods here always use these values. A subclass's own
	 * differing constants therefore never match the cases in this class's onReceive.
	 */
	private static final String ACTION_ALARM_WEATHER = "action_alarm_weather";
	private static final String ACTION_REFRESH_WEATHER = "action_refresh_weather";
	// ------------------------------------------------------------------>
}
