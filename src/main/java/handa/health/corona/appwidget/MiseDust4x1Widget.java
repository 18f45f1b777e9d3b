/*
 * Shows the same dust readings as the parent provider in the 4x1 layout, loading in mode 1 so that
 * both the PM10 and PM2.5 icons are set and the area line also carries the district name. It
 * reuses the parent's lifecycle: the parent's onUpdate dispatches to this class's setAlarmWeather,
 * updateUI and getRemoteViews, so the alarm uses request code 3110 and the 4x1 layout. Its own
 * action strings end in 2, so the parent's switch, reached first through super.onReceive, does not
 * match them and only the cases here act on a tap or alarm.
 */
package handa.health.corona.appwidget;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import handa.health.corona.R;
import handa.health.corona.controller.WeatherController;
import handa.health.corona.data.PmNew;
import handa.health.corona.util.LogUtil;

/**
 * 미세먼지 4x1 UI 위젯
 */
public class MiseDust4x1Widget extends MiseDustWidget {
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
		// The parent's onUpdate does the work; through dispatch it sets this class's alarm and
		// calls this class's updateUI.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		LogUtil.d(TAG, "onUpdagte");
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
		// super.onDisabled has already reached this class's removeAlarm through dispatch and
		// cancelled the PendingIntent, so this second call finds nothing under FLAG_NO_CREATE and
		// does nothing.
		removeAlarm(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		switch (intent.getAction()) {
			case ACTION_REFRESH_WEATHER:
				// Starts the mode 1 load, then shows the spinner and hides both refresh buttons
				// until the timer below runs.
				updateWeather(context, 1);
				RemoteViews remoteViews = getRemoteViews();
				remoteViews.setViewVisibility(R.id.aviRotate, View.VISIBLE);
				remoteViews.setViewVisibility(R.id.btnWeatherRefresh, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.btnNotWeatherRefresh, View.INVISIBLE);
				updatePartialWidgets(context);
				// After a fixed one second, whether or not the load is done, the spinner is hidden
				// and the refresh button restored. Unlike the parent, when neither location
				// permission is granted this layout also shows tvPermissionNoData before opening
				// the app's settings screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						remoteViews.setViewVisibility(R.id.aviRotate, View.GONE);
						remoteViews.setViewVisibility(R.id.btnWeatherRefresh, View.VISIBLE);

						updatePartialWidgets(context);

						if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							remoteViews.setViewVisibility(R.id.tvPermissionNoData, View.VISIBLE);
							updatePartialWidgets(context);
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
				// Fired by the half-hour alarm; this only reloads and shows no spinner.
				updateWeather(context, 1);
				break;
		}
	}

	// ------------------------------------------------------------------>

	// Fun
	// ------------------------------------------------------------------>
	@Override
	protected void updateUI(Context context) {
		updateWeather(context, 1);
		setClickEvent(context);
	}


	@Override
	protected void setClickEvent(Context context) {
		// Same wiring as the parent, except that the content area here is rlyContent, which
		// belongs to the 4x1 layout.
		RemoteViews remoteViews = getRemoteViews();
		remoteViews.setOnClickPendingIntent(R.id.llayoutForTop, getStartAppIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.rlyContent, getStartAppIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btnWeatherRefresh, getRefreshWeatherIntent(context, ACTION_REFRESH_WEATHER));
		remoteViews.setOnClickPendingIntent(R.id.btnNotWeatherRefresh, getRefreshWeatherIntent(context, ACTION_REFRESH_WEATHER));
		updatePartialWidgets(context);
	}

	// 알람을 설정한다.
	// 30분에 한번씩 업데이트를 하도록 지시한다.
	@Override
	protected void setAlarmWeather(Context context) {
		// Request code 3110 and this class as the target keep this alarm apart from the parent's,
		// which uses 110.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3110, getWidgetIntentWithIds(context, getClass(), ACTION_ALARM_WEATHER), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (pendingIntent != null && alarmManager != null) {
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
			LogUtil.d(TAG, "setAlarm");
		}
	}

	// 알람을 취소한다.
	@Override
	protected void removeAlarm(Context context) {
		Intent alarmIntent = new Intent(context, getClass());
		alarmIntent.setAction(ACTION_ALARM_WEATHER);
		// This bare intent still matches the alarm set with widget-id extras, because
		// PendingIntent matching ignores extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 3110, alarmIntent, PendingIntent.FLAG_NO_CREATE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (pendingIntent != null && alarmManager != null) {
			alarmManager.cancel(pendingIntent);
			pendingIntent.cancel();
			LogUtil.d(TAG, "removeAlarm");
		}
	}

	// 날씨정보를 로드한다.
	@Override
	protected void updateWeather(final Context context, final int mode) {
		// Mode 1 reaches both the controller and the show methods, where it prefixes the district
		// name and sets both status icons.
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
	// ------------------------------------------------------------------>

	// Implement
	// ------------------------------------------------------------------>
	@Override
	protected RemoteViews getRemoteViews() {
		if (_remoteViews == null) {
			// Built once with the 4x1 layout; every later set call, here and in the parent, goes
			// into this same object.
			_remoteViews = new RemoteViews("handa.health.corona", R.layout.widget_village_mise_4x1);
		}
		return _remoteViews;
	}
	// ------------------------------------------------------------------>

	// Constant
	// ------------------------------------------------------------------>
	// AppWidget 태그
	private static final String TAG = "misedust4x1widget";
	private static final String ACTION_ALARM_WEATHER = "action_alarm_weather2";
	private static final String ACTION_REFRESH_WEATHER = "action_refresh_weather2";
	// ------------------------------------------------------------------>
}
