package handa.health.corona.data;

/**
 * Gson POJO of the get.weather.total.v2 answer: current weather, current readings and the
 * three-day forecast.
 */
public class WeatherResponse {

    private WeatherData weather;
    private PmNew pm_new;
    private DayWeatherData day1;
    private DayWeatherData day2;
    private DayWeatherData day3;

    public WeatherData getWeather() {
        return weather;
    }

    public PmNew getPm_new() {
        return pm_new;
    }

    public DayWeatherData getDay1() {
        return day1;
    }

    public DayWeatherData getDay2() {
        return day2;
    }

    public DayWeatherData getDay3() {
        return day3;
    }
}
