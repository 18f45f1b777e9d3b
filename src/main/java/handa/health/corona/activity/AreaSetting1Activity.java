/*
 * Lets the user view the saved areas, reorder them by drag, delete checked ones and open
 * AreaSetting2Activity to add more, up to five. The list comes from
 * AreaInfoDataBaseManager.loadAllData(true) and fills both the adapter and tempListData. The
 * modify button toggles edit mode, which enables drag and shows the delete button. Leaving edit
 * mode writes either the deletions, taken from checked rows in tempListData, or the new order. On
 * start the current GPS position is turned into an address by GetAddressTask; if there is no
 * permission, no result or an error, a fixed default address is shown instead. initController must
 * run before loadData, because it creates the adapter.
 */
package handa.health.corona.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.R;
import handa.health.corona.adapter.AreaSettingListAdapter;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.db.AreaInfoDataBaseManager;
import handa.health.corona.dialog.CommonAlertDialog;
import handa.health.corona.module.ItemTouchHelperCallback;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;

import java.util.ArrayList;
import java.util.Iterator;

import pub.devrel.easypermissions.EasyPermissions;

public class AreaSetting1Activity extends BaseActivity {

    private RelativeLayout llayoutForHeader02;
    private TextView tvArea;
    private RecyclerView recyclerView;
    private Button btnOk;
    private RelativeLayout btnModify;
    private ImageView ivModify;
    private Button btnDelete;
    private RelativeLayout btnBack;
    private ArrayList<AreaInfoData> listData = new ArrayList<>();
    /**
     * Mirrors the loaded rows and keeps their check flags after checked rows are removed from the
     * adapter's list, so updateAreaDelete can still find them by idx.
     */
    private ArrayList<AreaInfoData> tempListData = new ArrayList<>();
    private AreaInfoDataBaseManager areaInfoDataBaseManager;
    private AreaSettingListAdapter areaSettingListAdapter;
    /**
     * True once rows have been removed in the current edit; it decides whether leaving edit mode
     * writes deletions or order, and is reset after the deletions are written.
     */
    private boolean isDelete;

    /**
     * Message 0 is sent by the delete button after at least one checked row has been removed from
     * the adapter's list; this handler refreshes the list, the empty-state views and the delete
     * label.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Records that rows were removed, so leaving edit mode writes deletions instead of
                // the new order (isDelete, for this edit only) and Main2Activity reloads its areas.
                isDelete = true;
                Main2Activity.isDeleteAreaDataChanger = true;
                areaSettingListAdapter.notifyDataSetChanged();
                if (areaSettingListAdapter.getItemCount() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                getDeleteBtnText();
            }

        }
    };

    /**
     * Long-press drag is turned on only while in edit mode; requestDrag from the adapter starts a
     * drag through this helper.
     */
    ItemTouchHelper helper;
    private ItemTouchHelperCallback itemTouchHelperCallback;

    private GpsInfo gpsInfo;
    private TextView tvNoData;

    public static final int PERMISSION_REQUEST_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_setting);
        init();
        initController();
        // Must follow initController, because loadData calls methods on the adapter created there.
        loadData();
    }


    private void init() {
        tvNoData = findViewById(R.id.tvNoData);
        btnBack = findViewById(R.id.btnBack);
        llayoutForHeader02 = findViewById(R.id.llayoutForHeader02);
        tvArea = findViewById(R.id.tvArea);
        recyclerView = findViewById(R.id.recyclerView);
        btnOk = findViewById(R.id.btnOk);
        btnModify = findViewById(R.id.btnModify);
        ivModify = findViewById(R.id.ivModify);
        btnDelete = findViewById(R.id.btnDelete);
    }

    /**
     * Loads the rows to test for emptiness, then adds a fresh query result to both the adapter and
     * tempListData; a null manager or empty result leaves the no-data text visible.
     */
    private void loadData() {
        areaSettingListAdapter.clear();
        tvNoData.setVisibility(View.VISIBLE);
        areaInfoDataBaseManager = AreaInfoDataBaseManager.getInstance();
        if (areaInfoDataBaseManager != null) {
            ArrayList<AreaInfoData> liData = areaInfoDataBaseManager.loadAllData(true);
            if (liData != null && liData.size() > 0) {
                areaSettingListAdapter.addAll(areaInfoDataBaseManager.loadAllData(true));
                tempListData.addAll(areaInfoDataBaseManager.loadAllData(true));
            }
        }
        // Resets the delete button label and style to match the check flags of the loaded rows.
        getDeleteBtnText();


        if (areaSettingListAdapter.getItemCount() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tvNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // The back key goes through the back button, so it gets the same delayed finish.
        btnBack.performClick();
    }

    private void initController() {

        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving edit mode saves one kind of change: deletions when rows were removed in
                // this edit, otherwise the on-screen order.
                if (areaSettingListAdapter.isModify()) {
                    if (isDelete) {
                        updateAreaDelete();
                        isDelete = false;
                    } else {
                        updateAreaToPosition();
                    }
                    areaSettingListAdapter.setModify(false);
                    ivModify.setBackgroundResource(R.drawable.ic_area_modify_01);
                    itemTouchHelperCallback.setLongPressDragEnabled(false);
                    btnOk.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.GONE);
                    areaSettingListAdapter.notifyDataSetChanged();
                    getDeleteBtnText();
                } else {
                    // Entering edit mode with an empty list shows an alert instead, and the dialog
                    // is skipped if the activity is already finishing.
                    if (areaSettingListAdapter.getItemCount() == 0) {
                        CommonAlertDialog commonAlertDialog = new CommonAlertDialog(
                                AreaSetting1Activity.this,
                                "", "수정할 지역이 없습니다.",
                                false
                        );
                        if (!AreaSetting1Activity.this.isFinishing()) {
                            commonAlertDialog.show();
                        }
                        return;
                    }
                    // Edit mode hides the add button, shows the delete button and enables
                    // long-press drag; leaving reverses each of these.
                    areaSettingListAdapter.setModify(true);
                    btnOk.setVisibility(View.GONE);
                    itemTouchHelperCallback.setLongPressDragEnabled(true);
                    btnDelete.setVisibility(View.VISIBLE);
                    ivModify.setBackgroundResource(R.drawable.ic_area_modify_02);
                    areaSettingListAdapter.notifyDataSetChanged();
                    getDeleteBtnText();
                }


            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Handler handler = new Handler();
                // Finishes the activity 500 ms after the tap rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AreaSetting1Activity.this.finish();
                    }
                }, 500);

            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean check = false;
                // Removes checked rows through the iterator, because removing from the list inside
                // a for-each loop would throw ConcurrentModificationException. The rows stay in
                // tempListData with their check flags for the later database write.
                for (Iterator<AreaInfoData> iter = areaSettingListAdapter.getList().iterator(); iter.hasNext(); ) {
                    AreaInfoData item = iter.next();
                    if (item.isCheck()) {
                        check = true;
                        iter.remove();
                    }
                }

                // The handler message is sent only when a row was removed, so pressing delete with
                // nothing checked leaves isDelete and the screen unchanged.
                if (check) {
                    handler.sendEmptyMessage(0);
                }


            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is blocked once five areas exist; for example, with five rows the alert
                // shows and AreaSetting2Activity is not opened.
                if (areaSettingListAdapter.getItemCount() >= 5) {
                    CommonAlertDialog commonAlertDialog = new CommonAlertDialog(
                            AreaSetting1Activity.this,
                            "우리동네 백신",
                            "지역설정은 5개 까지\n등록이 가능합니다.",
                            false
                    );
                    if (!AreaSetting1Activity.this.isFinishing()) {
                        commonAlertDialog.show();
                    }
                    return;
                }
                Intent it = new Intent(AreaSetting1Activity.this, AreaSetting2Activity.class);
                // Passes the current count so the next screen knows how many areas are already
                // chosen.
                it.putExtra("choice_area_size", areaSettingListAdapter.getItemCount());
                startActivityForResult(it, 1000);
                AreaSetting1Activity.this.finish();
            }
        });
        gpsInfo = new GpsInfo(AreaSetting1Activity.this);
        // Without both location permissions the default address is shown; with them, a position
        // triggers a reverse lookup and no position opens the location settings alert.
        if (EasyPermissions.hasPermissions(AreaSetting1Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("trace", "hasPermissions");
            if (gpsInfo != null) {
                gpsInfo.getLocation();
                if (gpsInfo.isGetLocation()) {
                    gpsInfo.getLocation();
                    double latitude = gpsInfo.getLatitude();
                    double longitude = gpsInfo.getLongitude();
                    // The lookup runs asynchronously, so the address label is filled in later by
                    // onFinish and not during onCreate.
                    GetAddressTask task = new GetAddressTask(AreaSetting1Activity.this, 0, latitude, longitude);
                    task.setAdapterListener(new GetAddressTask.TaskListener() {
                        @Override
                        public void onFinish(boolean isError, String[] args) {
                            if (isError) {
                                tvArea.setText("서울특별시 중구 을지로동");
                                return;
                            }
                            if (args == null || args.length == 0) {
                                tvArea.setText("서울특별시 중구 을지로동");
                                return;
                            }
                            try {
                                // Both args[0] and args[1] must be non-null, not the text "null"
                                // and non-empty; otherwise the default address is shown.
                                if (args[0] == null || args[0].equals("null") || args[0].length() <= 0) {
                                    tvArea.setText("서울특별시 중구 을지로동");
                                    return;
                                }
                                if (args[1] == null || args[1].equals("null") || args[1].length() <= 0) {
                                    tvArea.setText("서울특별시 중구 을지로동");
                                    return;
                                }
                                // Shows the second and third parts joined by a space; if args has
                                // fewer than three entries, the exception is caught below and the
                                // default address is shown.
                                tvArea.setText(args[1] + " " + args[2]);
                                Log.e("handa_log11","주소 : "+args[1]+" "+args[2]);
                            } catch (Throwable throwable) {
                                tvArea.setText("서울특별시 중구 을지로동");
                                throwable.printStackTrace();
                            }
                        }
                    });
                    task.execute();
                } else {
                    gpsInfo.showSettingsAlert();
                }
            }

        } else {
            tvArea.setText("서울특별시 중구 을지로동");
        }

        areaSettingListAdapter = new AreaSettingListAdapter(this, listData);
        areaSettingListAdapter.setAdapterListener(new AreaSettingListAdapter.AdapterListener() {
            @Override
            public void onItemClick(AreaInfoData info) {

            }

            @Override
            public void onItemMove(int fromPosition, int toPosition) {

            }

            // Tapping a row in edit mode toggles its check flag and copies the new flag to the row
            // in tempListData with the same idx, so deletions can still be written after the row
            // is removed.
            @Override
            public void onItemDelete(AreaInfoData info) {
                if (info.isCheck()) {
                    info.setCheck(false);
                } else {
                    info.setCheck(true);
                }

                for (int i = 0; i < tempListData.size(); i++) {
                    if (tempListData.get(i).getIdx() == info.getIdx()) {
                        tempListData.get(i).setCheck(info.isCheck());
                    }
                }

                areaSettingListAdapter.notifyDataSetChanged();
                getDeleteBtnText();

            }

            @Override
            public void requestDrag(AreaSettingListAdapter.ViewHolder viewHolder) {
                helper.startDrag(viewHolder);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(areaSettingListAdapter);

        itemTouchHelperCallback = new ItemTouchHelperCallback(areaSettingListAdapter);
        // Drag stays off until edit mode turns it on.
        itemTouchHelperCallback.setLongPressDragEnabled(false);
        helper = new ItemTouchHelper(itemTouchHelperCallback);
        helper.attachToRecyclerView(recyclerView);
    }
    /**
     * Counts the checked rows, styles the delete button as active when at least one row is
     * checked, and labels it with the count; for example, two checked rows give "2건 삭제하기" with the
     * btn_01 style, and zero gives btn_02.
     */
    private void getDeleteBtnText() {
        int index = 0;
        for (int i = 0; i < areaSettingListAdapter.getItemCount(); i++) {
            if (areaSettingListAdapter.getItem(i).isCheck()) {
                index = index + 1;
            }
        }

        if (index > 0) {

            btnDelete.setBackgroundResource(R.drawable.btn_01);
            btnDelete.setTextColor(ContextCompat.getColor(this, R.color.color_white));
        } else {
            btnDelete.setBackgroundResource(R.drawable.btn_02);
            btnDelete.setTextColor(ContextCompat.getColor(this, R.color.color_05));
        }
        String text = index + "건 삭제하기";
        btnDelete.setText(text);
    }

    /**
     * For each checked row in tempListData, calls update with false and position 0, the same slots
     * that updateAreaToPosition fills with the selector flag and the position.
     */
    private void updateAreaDelete() {
        for (int i = 0; i < tempListData.size(); i++) {
            AreaInfoData areaInfoData = tempListData.get(i);

            if (tempListData.get(i).isCheck()) {
                areaInfoDataBaseManager.update(
                        areaInfoData.getIdx(),
                        false,
                        0
                );

            }
        }
    }

    /**
     * Writes the on-screen order in two passes: first every row's position is set to 0 and saved,
     * then the rows are numbered from 1 in adapter order and saved again. For example, rows shown
     * as B, A, C end with B=1, A=2, C=3. Each row's selector value of 1 is passed as true and any
     * other value as false.
     */
    private void updateAreaToPosition() {
        ArrayList<AreaInfoData> tempModifyData = new ArrayList<>();
        for (int i = 0; i < areaSettingListAdapter.getItemCount(); i++) {
            AreaInfoData areaInfoData = areaSettingListAdapter.getItem(i);
            areaInfoData.setTo_position(0);
            tempModifyData.add(areaInfoData);
            areaInfoDataBaseManager.update(
                    areaInfoData.getIdx(),
                    areaInfoData.getSelector() == 1 ? true : false,
                    areaInfoData.getTo_position()
            );
        }
        int toPosition = 0;
        for (AreaInfoData areaInfoData : tempModifyData) {
            areaInfoData.setTo_position(++toPosition);
            areaInfoDataBaseManager.update(
                    areaInfoData.getIdx(),
                    areaInfoData.getSelector() == 1 ? true : false,
                    areaInfoData.getTo_position()
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is the add-area screen started from the add button; its result
        // triggers a reload from the database.
        if (requestCode == 1000) {
            loadData();
        }
    }
}
