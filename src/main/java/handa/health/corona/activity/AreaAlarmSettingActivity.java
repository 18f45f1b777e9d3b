/*
 * Lets the user search stored areas and pick one as the alarm area. Each edit of the search field,
 * and each IME search action, clears the adapter and refills it from
 * AreaInfoAlarmDataBaseManager.loadAllData(keyword). checkData then shows either the list or the
 * no-data text. Tapping a row saves that area's three name parts as one space-joined string in
 * shared preferences, sets result code 2000 and closes the screen. init must run before
 * initController, because the listeners use the views it binds, and the adapter must exist before
 * any load.
 */
package handa.health.corona.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.R;
import handa.health.corona.adapter.AreaAlarmSettingSelectListAdapter;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.db.AreaInfoAlarmDataBaseManager;
import handa.health.corona.util.SharedPreference;

import java.util.ArrayList;

public class AreaAlarmSettingActivity extends BaseActivity {
    private RelativeLayout llayoutForHeader02;
    private RecyclerView recyclerView;
    private RelativeLayout btnBack;
    /**
     * Starts empty and is handed to the adapter in initController, so the adapter's clear and
     * addAll calls work on this list.
     */
    private ArrayList<AreaInfoData> listData = new ArrayList<>();
    private EditText edtArea;
    private RelativeLayout btnDelete;
    private AreaInfoAlarmDataBaseManager areaInfoDataBaseManager;
    private AreaAlarmSettingSelectListAdapter areaSettingSelectListAdapter;
    private TextView tvNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_alarm_setting);
        getIntent();
        init();
        initController();

        // The adapter already exists but is still empty at this point, so this call always shows
        // the no-data text until the first keyword load.
        checkData();
    }

    private void init() {
        btnBack = findViewById(R.id.btnBack);
        llayoutForHeader02 = findViewById(R.id.llayoutForHeader02);
        btnDelete = findViewById(R.id.btnDelete);
        recyclerView = findViewById(R.id.recyclerView);
        edtArea = findViewById(R.id.edtArea);
        tvNoData = findViewById(R.id.tvNoData);
    }

    /**
     * Rebuilds the list for one keyword by clearing the adapter before adding the query result, so
     * results never pile up across searches; if the manager is null the list stays empty.
     */
    private void loadData(String keyword){
        areaInfoDataBaseManager = AreaInfoAlarmDataBaseManager.getInstance();
        areaSettingSelectListAdapter.clear();
        if(areaInfoDataBaseManager!=null){
            areaSettingSelectListAdapter.addAll(areaInfoDataBaseManager.loadAllData(keyword));
        }
        // Runs even when the manager is null, so an empty result switches the screen to the
        // no-data text.
        checkData();
    }
    /**
     * A null adapter counts as empty, so the no-data text shows and the list is hidden.
     */
    private void checkData(){
        if(areaSettingSelectListAdapter!=null && areaSettingSelectListAdapter.getItemCount()>0){
            tvNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            tvNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
    private void initController() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AreaAlarmSettingActivity.this.finish();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtArea.getText().toString().length() > 0) {
                    // Clearing the text fires the TextWatcher, which also hides this button and
                    // reloads the list with an empty keyword.
                    edtArea.setText("");
                    btnDelete.setVisibility(View.GONE);
                }
            }
        });
        areaSettingSelectListAdapter = new AreaAlarmSettingSelectListAdapter(this, listData);
        areaSettingSelectListAdapter.setAdapterListener(new AreaAlarmSettingSelectListAdapter.AdapterListener() {
            @Override
            public void onItemClick(AreaInfoData info) {
                // The three parts are joined with single spaces; for example, parts "A", "B" and
                // "C" are stored as "A B C".
                SharedPreference.putSharedPreference(
                        AreaAlarmSettingActivity.this,
                        "area_alarm_info_setting",
                        info.getArea1()+" "+info.getArea2()+" "+info.getArea3()
                );
                // Code 2000 tells the calling screen that a new alarm area was stored before this
                // screen closes.
                AreaAlarmSettingActivity.this.setResult(2000);
                AreaAlarmSettingActivity.this.finish();

            }

            @Override
            public void onItemDelete(AreaInfoData info) {

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(areaSettingSelectListAdapter);

        edtArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The clear button is shown only while there is text, so it vanishes when the
                // field becomes empty by any means.
                if (s.length() > 0) {
                    btnDelete.setVisibility(View.VISIBLE);
                } else {
                    btnDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reloads on every edit with the untrimmed text, so a keyword with a trailing
                // space is passed as typed.
                String text = s.toString();
                loadData(text);
            }

        });
        edtArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        // Unlike the per-edit reload, the search action trims first, so "  X " is
                        // searched as "X"; returning true consumes only the search action and
                        // other actions fall through.
                        String edtText = edtArea.getText().toString().trim();
                        loadData(edtText);
                        return true;
                    default:
                        return false;
                }

            }
        });

    }
}
