package handa.health.corona.data;

import java.util.List;

/**
 * Gson POJO of the get.notice.list answer.
 */
public class NoticeResponse {

    private List<NoticeData> list;

    public List<NoticeData> getList() {
        return list;
    }
}
