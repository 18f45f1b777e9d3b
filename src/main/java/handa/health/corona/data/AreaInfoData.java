/*
 * A mutable holder with no logic of its own. Every setter stores its argument as given, and
 * nothing is checked or derived. An int or double that was never set reads 0, a String reads null
 * and check reads false. A caller that fills a row must set every field it needs itself, including
 * the values that depend on other fields.
 */
package handa.health.corona.data;

/**
 * One row of the area table (corona_area): area names, code, saved flag (selector 1) and order,
 * coordinates with their precomputed sin/cos, plus the list's delete check (UI only).
 */
public class AreaInfoData {

    private int idx;
    private String area1;
    private String area2;
    private String area3;
    /**
     * Stored on its own: setting area1, area2 or area3 does not rebuild it, so the caller must
     * keep it consistent with them.
     */
    private String total_area;
    private int code;
    /**
     * Only the value 1 has a stated meaning here. Any other int is stored unchanged.
     */
    private int selector;
    private int to_position;
    private double lat;
    private double lng;
    /**
     * None of the four trigonometric fields is recomputed by setLat or setLng. Whoever changes the
     * coordinates must also set all four, or readers will see values that belong to the old
     * position.
     */
    private double cos_latitude;
    private double sin_latitude;
    private double cos_longitude;
    private double sin_longitude;
    private boolean check;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getArea1() {
        return area1;
    }

    public void setArea1(String area1) {
        this.area1 = area1;
    }

    public String getArea2() {
        return area2;
    }

    public void setArea2(String area2) {
        this.area2 = area2;
    }

    public String getArea3() {
        return area3;
    }

    public void setArea3(String area3) {
        this.area3 = area3;
    }

    public String getTotal_area() {
        return total_area;
    }

    public void setTotal_area(String total_area) {
        this.total_area = total_area;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSelector() {
        return selector;
    }

    public void setSelector(int selector) {
        this.selector = selector;
    }

    public int getTo_position() {
        return to_position;
    }

    public void setTo_position(int to_position) {
        this.to_position = to_position;
    }

    public double getLat() {
        return lat;
    }

    /**
     * Leaves the sin and cos fields untouched; see cos_latitude.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Like setLat, this does not update the precomputed longitude sin and cos.
     */
    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getCos_latitude() {
        return cos_latitude;
    }

    public void setCos_latitude(double cos_latitude) {
        this.cos_latitude = cos_latitude;
    }

    public double getSin_latitude() {
        return sin_latitude;
    }

    public void setSin_latitude(double sin_latitude) {
        this.sin_latitude = sin_latitude;
    }

    public double getCos_longitude() {
        return cos_longitude;
    }

    public void setCos_longitude(double cos_longitude) {
        this.cos_longitude = cos_longitude;
    }

    public double getSin_longitude() {
        return sin_longitude;
    }

    public void setSin_longitude(double sin_longitude) {
        this.sin_longitude = sin_longitude;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
