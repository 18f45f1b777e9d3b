/*
 * Shows the server's notice list one page at a time, with pull-to-refresh and a "more" button.
 * initController ends by requesting page 1. API.get_notice_list hands the JSON reply to
 * httpNoticeListHandler, which parses it with Gson into NoticeResponse. The handler either
 * replaces the adapter contents, when isSwipeRefresh is set, or appends after the existing rows.
 * The current page number is kept in the adapter. isExistMore records whether the last page was
 * full, and the adapter's moreLoading callback shows the more button only then.
 */
package handa.health.corona.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import handa.health.corona.R;
import handa.health.corona.adapter.NoticeListAdapter;
import handa.health.corona.data.NoticeData;
import handa.health.corona.data.NoticeResponse;
import handa.health.corona.module.API;
import handa.health.corona.util.Constant;
import handa.health.corona.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
    /**
     * Set in onCreate, so it points to the most recently created instance; cleared when that one
     * is destroyed.
     */
    private static NoticeActivity instance;

    public static NoticeActivity getInstance() {
        return instance;
    }

    private RelativeLayout btnBack, llayoutForHeader02;
    private LinearLayout btnMore;
    private SwipeRefreshLayout contentSwipeLayout;

    private RecyclerView recyclerView;
    private TextView tvNoData;
    private ArrayList<NoticeData> listData = new ArrayList<>();
    private NoticeListAdapter noticeListAdapter = null;

    /**
     * True while the next non-empty reply should replace the list instead of being appended.
     * onCreate and clearData set it, and the handler clears it once such a reply has been applied.
     */
    private boolean isSwipeRefresh = false;
    /**
     * Whether another page may exist; true only after a reply holding at least Constant.PAGE_GO
     * items.
     */
    private boolean isExistMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isSwipeRefresh = true;
        setContentView(R.layout.activity_notice);

        initView();
        initController();

    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        llayoutForHeader02 = findViewById(R.id.llayoutForHeader02);

        btnMore = findViewById(R.id.btnMore);
        recyclerView = findViewById(R.id.recyclerView);
        contentSwipeLayout = findViewById(R.id.contentSwipeLayout);

        tvNoData = findViewById(R.id.tvNoData);
    }


    private void initController() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the list, flags and page counter, then requests page 1; isSwipeRefresh
                // makes its reply replace the list.
                clearData();
                loadList(1);
            }
        });

        btnMore.setVisibility(View.GONE);

        // instance already refers to this activity here, because onCreate sets it before calling
        // initController.
        noticeListAdapter = new NoticeListAdapter(instance, listData);
        noticeListAdapter.setnCurrentPage(1);
        noticeListAdapter.setAdapterListener(new NoticeListAdapter.AdapterListener() {
            @Override
            public void onItemClick(NoticeData data) {

            }

            @Override
            public void moreLoading(int position) {
                // Called by the adapter; the more button appears only when the last reply was a
                // full page.
                if (isExistMore)
                    btnMore.setVisibility(View.VISIBLE);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(noticeListAdapter);

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The next page loads after a 500 ms delay. The button is hidden at the tap, so a
                // second tap cannot request another page meanwhile.
                btnMore.setVisibility(View.GONE);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // Requests the page after the adapter's current one, e.g. page 3 after
                        // page 2; loadList stores that number in the adapter before it sends the
                        // request.
                        loadList(noticeListAdapter.getnCurrentPage() + 1);
                        btnMore.setVisibility(View.GONE);
                    }
                };
                new Handler().postDelayed(run, 500);

            }
        });

        // The initial load follows the same reset-then-page-1 path as pull-to-refresh.
        clearData();
        loadList(1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("handa_log2", "onStop");
    }

    /**
     * Puts the screen in its empty state and resets paging; any exception is printed and the
     * remaining steps are skipped.
     */
    private void clearData() {
        try {
            tvNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            noticeListAdapter.clear();

            noticeListAdapter.setnCurrentPage(1);
            isSwipeRefresh = true;
            isExistMore = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void loadList(int nPage) {

        // The page number is stored before the reply arrives, so it advances even if that reply
        // holds no items.
        noticeListAdapter.setnCurrentPage(nPage);
        // The same handler is passed for both handler arguments, so either reply path reaches
        // httpNoticeListHandler; the true argument is passed through unchanged.
        API.get_notice_list(this, httpNoticeListHandler, httpNoticeListHandler, nPage, true);

    }

    /**
     * Created with no Looper argument while the activity is constructed, so messages are handled
     * on that thread's looper.
     */
    Handler httpNoticeListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The refresh spinner stops on every reply, whatever it holds.
            contentSwipeLayout.setRefreshing(false);
            JSONObject response = (JSONObject) msg.obj;
            try {
                // Parses the string form of msg.obj; an exception from parsing or from applying
                // the result is caught below and dropped, leaving the views unchanged from that
                // point.
                NoticeResponse data = new Gson().fromJson(msg.obj.toString(), NoticeResponse.class);

                // Views start in the empty state unless items are already shown (a next page);
                // a response with items switches them to the list.
                boolean isEmpty = noticeListAdapter.getItemCount() == 0;
                tvNoData.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                if (data != null) {
                    if (data.getList() != null && data.getList().size() > 0) {
                        if (isSwipeRefresh) {
                            noticeListAdapter.clear();
                            noticeListAdapter.addAll(data.getList());
                            isSwipeRefresh = false;
                        } else {
                            // Appends after the existing rows: with 10 rows shown and 10 received,
                            // i runs from 10 to 19 and received item i − 10 is placed at position
                            // i.
                            if (noticeListAdapter.getItemCount() > 0) {
                                int nPosition = noticeListAdapter.getItemCount();
                                for (int i = nPosition; i < (data.getList().size() + nPosition); i++) {
                                    noticeListAdapter.add(data.getList().get(i - nPosition), i);
                                }
                            } else {
                                // With no rows yet, received items take positions 0 onward in
                                // order.
                                for (int i = 0; i < data.getList().size(); i++) {
                                    noticeListAdapter.add(data.getList().get(i), i);
                                }
                            }
                        }
                        // A reply with fewer than Constant.PAGE_GO items counts as the last page,
                        // and the more button will not be offered again.
                        if (data.getList().size() >= Constant.PAGE_GO)
                            isExistMore = true;
                        else
                            isExistMore = false;

                        tvNoData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty reply keeps the current rows and the visibility set above, and
                        // stops further paging.
                        isExistMore = false;
                    }
                } else {
                    // A null parse result shows the empty-state text and hides the list, even if
                    // rows are already loaded.
                    isExistMore = false;
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    };
}
