package handa.health.corona.data;

import java.io.Serializable;

/**
 * One page of the dust pager: an area (시/도, 시/군/구, 읍/면/동) and its coordinates (lng =
 * longitude; 0 when unknown). Serializable because the list travels in fragment arguments.
 */
public class MiseAreaData implements Serializable {

    private int idx;
    private String area1;
    private String area2;
    private String area3;
    private String total_area;
    private double lat;
    private double lng;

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

    public void setTotal_area(String total_area) {
        this.total_area = total_area;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
