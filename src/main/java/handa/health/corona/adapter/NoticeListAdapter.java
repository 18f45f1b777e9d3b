/*
 * Lists notices as an accordion: each row shows a title, date and content, and a tap opens its
 * content while closing the row opened before. Open state lives in each NoticeData's isOpen flag,
 * and the last tapped position is kept in _prePosition. onBindViewHolder rebuilds visibility from
 * the flag after every notifyDataSetChanged. Binding the last row asks the listener for the next
 * page, computed from nCurrentPage, which callers update through setnCurrentPage.
 */
package handa.health.corona.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.MyApplication;
import handa.health.corona.R;
import handa.health.corona.data.NoticeData;
import handa.health.corona.module.API;

import java.util.ArrayList;
import java.util.List;

public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.ViewHolder> {
    private ArrayList<NoticeData> mData;
    private Context context;
    private LayoutInflater mInflater;
    private AdapterListener adapterListener;

    private int deviceWidth;
    private int page = 1;
    public boolean isMoreLoad = false;
    /**
     * -1 means no row has been tapped yet.
     */
    private int _prePosition = -1;

    private int nCurrentPage = 1;

    public int getnCurrentPage() {
        return nCurrentPage;
    }

    public void setnCurrentPage(int nCurrentPage) {
        this.nCurrentPage = nCurrentPage;
    }

    public NoticeListAdapter(Context context, ArrayList<NoticeData> mData) {
        Context ctx = context;
        if (context == null) {
            ctx = MyApplication.get_instance().getApplicationContext();
        }
        this.mInflater = LayoutInflater.from(ctx);
        this.mData = mData;
        this.context = context;
    }

    public void setAdapterListener(AdapterListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    public int getPage() {
        return page;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* 인플레이션 */
        View view = mInflater.inflate(R.layout.adapter_notice, parent, false);
        return new NoticeListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoticeListAdapter.ViewHolder holder, final int position) {
        final NoticeData noticeData = mData.get(position);
        if (noticeData != null) {
            holder.tvTitle.setText(noticeData.getTitle());
            // Keeps the first 11 characters and turns dashes into dots, so "yyyy-MM-dd HH:mm:ss"
            // becomes "yyyy.MM.dd " with a trailing space. wdate must be at least 11 characters
            // long.
            String wdate = noticeData.getWdate().substring(0, 11);
            wdate = wdate.replaceAll("-", ".");
            holder.tvRegDate.setText(wdate);

            holder.tvContent.setText(noticeData.getContent().trim());

            // Visibility comes from the model flag, not from the recycled view, so a reused holder
            // does not show another notice's state.
            if (noticeData.isOpen()) {

                holder.llayoutForContent.setVisibility(View.VISIBLE);
            } else {
                holder.llayoutForContent.setVisibility(View.GONE);
            }
        }

        holder.llayoutForRoot.setTag(position);
        holder.llayoutForRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tag holds the bound position, and here it is only logged.
                int nPosition = Integer.valueOf(view.getTag().toString());

                Log.d("TAG", position + "," + nPosition);

                if (_prePosition != -1) {
                    try {

                        // Clamps the old index when the list has shrunk. On an empty list get(-1)
                        // throws, and the catch absorbs it.
                        if (_prePosition >= mData.size()) {
                            _prePosition = mData.size() - 1;
                        }
                        if (mData.get(_prePosition).isOpen()) {
                            mData.get(_prePosition).setOpen(false);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                noticeData.isOpen();

                // Toggles by the view's current visibility. Example: row 2 is open and row 5 is
                // tapped, so entry 2's flag is cleared, row 5 opens and _prePosition becomes 5,
                // and the rebind then hides row 2. Tapping the open row again clears its flag
                // first and then takes the GONE branch.
                if (holder.llayoutForContent.getVisibility() == View.GONE) {
                    holder.llayoutForContent.setVisibility(View.VISIBLE);
                    noticeData.setOpen(true);

                    // The click is reported to the API only when a notice opens, not when it
                    // closes.
                    API.set_notice_click(context, null, null, noticeData.getIdx(), false);
                } else {
                    holder.llayoutForContent.setVisibility(View.GONE);
                    noticeData.setOpen(false);
                }
                _prePosition = position;
                // Rebinds every row so that the cleared flag of the previous row shows on screen.
                notifyDataSetChanged();
            }
        });
        // This runs on every bind of the last row, including rebinds from notifyDataSetChanged.
        // The listener can therefore get the same page number more than once until nCurrentPage
        // changes.
        if (position == mData.size() - 1) {
            if (adapterListener != null) {
                int nNextPage = getnCurrentPage() + 1;
                adapterListener.moreLoading(nNextPage);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    NoticeData getItem(int position) {
        return mData.get(position);
    }

    public void addAll(List<NoticeData> list) {

        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void add(NoticeData item, int position){
        // Inserts at the given index and shifts later notices down; an index past size throws.
        mData.add(position,item);
        notifyDataSetChanged();
    }


    public void clear() {
        // nCurrentPage and _prePosition keep their values here.
        page = 1;
        isMoreLoad = true;
        mData.clear();
        notifyDataSetChanged();
    }

    public void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvRegDate;

        private LinearLayout llayoutForRoot;
        private LinearLayout llayoutForContent;

        private ImageView ivArrow;
        private ImageView ivLine;

        ViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);

            tvContent = (TextView) view.findViewById(R.id.tvContent);

            tvRegDate = view.findViewById(R.id.tvRegDate);
            ivArrow = view.findViewById(R.id.ivArrow);
            llayoutForRoot = view.findViewById(R.id.llayoutForRoot);
            llayoutForContent = view.findViewById(R.id.llayoutForContent);
            ivLine = view.findViewById(R.id.ivLine);
        }
    }

    public interface AdapterListener {
        void onItemClick(NoticeData noticeData);

        void moreLoading(int nPage);
    }
}
