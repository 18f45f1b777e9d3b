/*
 * Groups ten package-private fields, one int and nine strings, with no methods or logic.
 */
package handa.health.corona.data;

public class GiftInfoData {
    int idx;
    String create_date;
    String reg_date;
    String md101_sn;
    String depth1;
    String depth2;
    String msg;
    String location_id;
    String send_platform;
    String location_name;
}
