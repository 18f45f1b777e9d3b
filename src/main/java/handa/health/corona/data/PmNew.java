package handa.health.corona.data;

/**
 * Gson POJO of the server's "pm_new" object (field names are the JSON keys): measurement date
 * and hour plus the pollutant readings as text.
 */
public class PmNew {

    private String str_date;
    private String hour;
    private String pm10Value;
    private String pm25Value;
    private String o3Value;
    private String no2Value;
    private String coValue;
    private String so2Value;

    public String getStr_date() {
        return str_date;
    }

    public String getHour() {
        return hour;
    }

    public String getPm10Value() {
        return pm10Value;
    }

    public String getPm25Value() {
        return pm25Value;
    }

    public String getO3Value() {
        return o3Value;
    }

    public String getNo2Value() {
        return no2Value;
    }

    public String getCoValue() {
        return coValue;
    }

    public String getSo2Value() {
        return so2Value;
    }
}
