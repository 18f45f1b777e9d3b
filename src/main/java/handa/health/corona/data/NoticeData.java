package handa.health.corona.data;

/**
 * Gson POJO of one notice ("wdate" is "yyyy-MM-dd HH:mm:ss"); "open" is the list's expanded
 * state and is not part of the JSON.
 */
public class NoticeData {

    private int idx;
    private String title;
    private String content;
    private String wdate;
    private transient boolean open;

    public int getIdx() {
        return idx;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getWdate() {
        return wdate;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
