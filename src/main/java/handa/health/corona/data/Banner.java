/*
 * Serializable data holder for one banner entry: index and number, title, two image strings, a use
 * flag, click count, link kind and type, link URL and registration date. Each field has a plain
 * getter and setter with no checks.
 */
package handa.health.corona.data;

import java.io.Serializable;

public class Banner implements Serializable {

    /**
     * Package-private fields default to 0 or null until set.
     */
    int idx;
    int num;
    String title;
    String image_l;
    String image_v;
    String yn_use;
    int click_cnt;

    /**
     * Boxed, unlike the int fields, so these can hold null. Their getters pass that null on, and
     * unboxing it into an int throws NullPointerException.
     */
    Integer l_kind;
    Integer l_type;
    String l_url;
    String reg_date;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage_l() {
        return image_l;
    }

    public void setImage_l(String image_l) {
        this.image_l = image_l;
    }

    public String getImage_v() {
        return image_v;
    }

    public void setImage_v(String image_v) {
        this.image_v = image_v;
    }

    public String getYn_use() {
        return yn_use;
    }

    public void setYn_use(String yn_use) {
        this.yn_use = yn_use;
    }

    public int getClick_cnt() {
        return click_cnt;
    }

    public void setClick_cnt(int click_cnt) {
        this.click_cnt = click_cnt;
    }

    public Integer getL_kind() {
        return l_kind;
    }

    public void setL_kind(Integer l_kind) {
        this.l_kind = l_kind;
    }

    public Integer getL_type() {
        return l_type;
    }

    public void setL_type(Integer l_type) {
        this.l_type = l_type;
    }

    public String getL_url() {
        return l_url;
    }

    public void setL_url(String l_url) {
        this.l_url = l_url;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }
}
