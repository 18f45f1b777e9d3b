/*
 * Lets the user search the stored area records and pick one to add to their chosen areas. onCreate
 * reads how many areas are already chosen from the launching intent. It then binds the views,
 * wires the listeners and runs checkData, which shows the empty-state text because the list starts
 * empty. Typing, or pressing the keyboard search action, refills the adapter from
 * AreaInfoDataBaseManager filtered by the text. Tapping a row marks that record as chosen in the
 * database with the next order number, flags Main2Activity that area data changed, sets result
 * code 2000 and closes the screen.
 */
package handa.health.corona.activity;

import android.content.Intent;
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
import handa.health.corona.adapter.AreaSettingSelectListAdapter;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.db.AreaInfoDataBaseManager;

import java.util.ArrayList;

public class AreaSetting2Activity extends BaseActivity {

    private RelativeLayout btnBack, llayoutForHeader02, btnDelete;
    private RecyclerView recyclerView;
    private EditText edtArea;
    private TextView tvNoData;
    private ArrayList<AreaInfoData> listData = new ArrayList<>();
    private AreaSettingSelectListAdapter areaSettingSelectListAdapter = null;
    private AreaInfoDataBaseManager areaInfoDataBaseManager;

    /**
     * Count of areas already chosen, taken from the "choice_area_size" extra; it stays 0 when the
     * extra is absent. A picked area is stored with this value plus one as its order, e.g. 3
     * already chosen gives order 4.
     */
    private int nChoiceArrayListSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_setting_2);

        Intent intent = getIntent();
        if (intent.hasExtra("choice_area_size"))
            nChoiceArrayListSize = intent.getExtras().getInt("choice_area_size");

        // Order matters: init binds the views that initController uses, and checkData reads the
        // adapter that initController creates.
        init();
        initController();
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

    private void clearData() {
    }

    /**
     * Shows the list only when the adapter exists and holds at least one row; a null adapter or
     * zero rows shows the empty-state text instead.
     */
    private void checkData() {
        if (areaSettingSelectListAdapter != null && areaSettingSelectListAdapter.getItemCount() > 0) {
            tvNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the adapter, refills it with the database rows matching strFindData, then updates
     * list and empty-state visibility. The false argument is passed to loadAllData unchanged. If
     * the database manager is null, the list stays empty.
     */
    private void loadData(String strFindData) {
        areaSettingSelectListAdapter.clear();
        if(areaInfoDataBaseManager != null) {
            areaSettingSelectListAdapter.addAll(areaInfoDataBaseManager.loadAllData(false, strFindData));
        }
        checkData();
    }

    private void initController() {
        areaInfoDataBaseManager = AreaInfoDataBaseManager.getInstance();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when there is text. Clearing the field also fires the TextWatcher
                // below, which reloads the list with an empty filter.
                if (edtArea.getText().toString().length() > 0) {
                    edtArea.setText("");
                    btnDelete.setVisibility(View.GONE);
                }
            }
        });

        areaSettingSelectListAdapter = new AreaSettingSelectListAdapter(this, listData);
        areaSettingSelectListAdapter.setAdapterListener(new AreaSettingSelectListAdapter.AdapterListener() {
            @Override
            public void onItemClick(AreaInfoData data) {
                // The screen closes only when update returns true; on false it stays open and
                // shows nothing.
                if (areaInfoDataBaseManager != null && areaInfoDataBaseManager.update(data.getIdx(), true, nChoiceArrayListSize + 1)) {
                    Main2Activity.isAreaDataChange = true;
                    setResult(2000);
                    finish();
                }
            }

            @Override
            public void onItemDelete(AreaInfoData data) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(areaSettingSelectListAdapter);


        edtArea.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        // The search action trims the keyword, while afterTextChanged passes the
                        // text untrimmed, so leading or trailing spaces filter differently in the
                        // two paths.
                        String strKeyWord = edtArea.getText().toString().trim();
                        loadData(strKeyWord);

                        return true;
                    default:
                        return false;
                }
            }
        });

        edtArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The delete button is visible whenever the field holds at least one character.
                if (charSequence.length() > 0) {
                    btnDelete.setVisibility(View.VISIBLE);
                } else {
                    btnDelete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Every edit reloads the list with the current text as the filter, including the
                // clear done by the delete button.
                String strFindData = editable.toString();
                loadData(strFindData);
            }
        });
    }
}
