/*
 * Declares string constants shaped as Intent action names, each starting with the app package
 * prefix. They cover the main screen, starting and stopping foreground, widget alarms and
 * refreshes, a matter-particle widget action and two alarm receivers.
 */
package handa.health.corona.common;

public class ActionIntent {

    public final static String MAIN_ACTION = "handa.health.corona.action.main";
    public final static String STARTFOREGROUND_ACTION = "handa.health.corona.action.startforeground";
    public final static String STOPFOREGROUND_ACTION = "handa.health.corona.action.stopforeground";
    public final static String ACTION_WIDGET_INTENT1 = "handa.health.corona.widget_alarm1";
    public final static String ACTION_WIDGET_INTENT2 = "handa.health.corona.widget_alarm2";
    public final static String ACTION_WIDGET_REFRESH_INTENT= "handa.health.corona.widget_refresh";
    public final static String ACTION_WIDGET_REFRESH_WEATHER_INTENT = "handa.health.corona.widget_weather";
    /**
     * Ends in "widget_weather4", so it differs from ACTION_WIDGET_REFRESH_WEATHER_INTENT and the
     * two can be told apart when matching.
     */
    public final static String ACTION_WIDGET_REFRESH_WEATHER_INTENT1 = "handa.health.corona.widget_weather4";
    public final static String ACTION_WIDGET_MATTER_PARTICLE = "handa.health.corona.widget_matter";
    public final static String ACTION_ALARM_ALERT = "handa.health.corona.receiver.ALARM_RECEIVER";
    public final static String ACTION_ALARM_ALERT_MISE= "handa.health.corona.receiver.ALARM_RECEIVER_MISE";
}
