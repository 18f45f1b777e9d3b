package handa.health.corona.data;

/**
 * Gson POJO of the server's "weather" object (field names are the JSON keys): temperature T1H,
 * sky code SKY, precipitation code PTY and the village name.
 */
public class WeatherData {

    private String T1H;
    private String SKY;
    private String PTY;
    private String village_name;

    public String getT1H() {
        return T1H;
    }

    public String getSKY() {
        return SKY;
    }

    public String getPTY() {
        return PTY;
    }

    public String getVillage_name() {
        return village_name;
    }
}
