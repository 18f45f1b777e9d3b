package handa.health.corona.util;

import android.content.Context;

import java.util.Calendar;

/**
 * Converts the alarm window's display text ("오전 hh:mm" / "오후 hh:mm", prefs alarm_date_start and
 * alarm_date_end) into the server's 24-hour "HH:mm" and into Calendars, and checks the window.
 */
public class TimeUtil {

    private static final String DEFAULT_START = "오전 09:00";
    private static final String DEFAULT_END = "오후 09:00";

    /**
     * Display start time to "HH:mm"; unreadable text gives "09:00".
     */
    public static String getStartTime(String display) {
        return format(parse(display, DEFAULT_START));
    }

    /**
     * Display end time to "HH:mm"; unreadable text gives "21:00".
     */
    public static String getEndTime(String display) {
        return format(parse(display, DEFAULT_END));
    }

    /**
     * Today at the stored start time (default 09:00).
     */
    public static Calendar getStartAlarm(Context ctx) {
        return toCalendar(parse(SharedPreference.getSharedPreference(ctx, "alarm_date_start"), DEFAULT_START));
    }

    /**
     * Today at the stored end time (default 21:00).
     */
    public static Calendar getEndAlarm(Context ctx) {
        return toCalendar(parse(SharedPreference.getSharedPreference(ctx, "alarm_date_end"), DEFAULT_END));
    }

    /**
     * True when now lies in [start, end]; a window whose end is before its start runs past
     * midnight.
     */
    public static boolean isCheckAlarmTime(Context ctx) {
        Calendar now = Calendar.getInstance();
        int nowMin = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int[] start = parse(SharedPreference.getSharedPreference(ctx, "alarm_date_start"), DEFAULT_START);
        int[] end = parse(SharedPreference.getSharedPreference(ctx, "alarm_date_end"), DEFAULT_END);
        int startMin = start[0] * 60 + start[1];
        int endMin = end[0] * 60 + end[1];
        if (startMin <= endMin) {
            return nowMin >= startMin && nowMin <= endMin;
        }
        return nowMin >= startMin || nowMin <= endMin;
    }

    /**
     * {hourOfDay, minute} of "오전 hh:mm" / "오후 hh:mm" (오전 12 = 0 h, 오후 12 = 12 h).
     */
    private static int[] parse(String display, String fallback) {
        try {
            String text = display.trim();
            boolean pm = text.startsWith("오후");
            String[] hm = text.replace("오전", "").replace("오후", "").trim().split(":");
            int hour = Integer.parseInt(hm[0].trim());
            int minute = Integer.parseInt(hm[1].trim());
            if (hour < 0 || hour > 12 || minute < 0 || minute > 59) throw new IllegalArgumentException(display);
            hour = hour % 12 + (pm ? 12 : 0);
            return new int[]{hour, minute};
        } catch (Exception e) {
            if (fallback == null) return new int[]{0, 0};
            return parse(fallback, null);
        }
    }

    private static String format(int[] time) {
        return Util.getMinutePad(time[0]) + ":" + Util.getMinutePad(time[1]);
    }

    private static Calendar toCalendar(int[] time) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, time[0]);
        cal.set(Calendar.MINUTE, time[1]);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
