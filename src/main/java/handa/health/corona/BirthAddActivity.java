/*
 * Collects a family relationship and a birth year typed one character per field, then inserts a
 * new record or updates an existing one through the UserDataBase singleton. onCreate reads the
 * edit flag and the existing UserInfo from the Intent, fills the form, builds the relationship
 * rows from a string-array resource and wires the listeners. The inner adapter and the activity
 * share one list of RelationShipData, and binding a selected row writes its position into nIndex.
 * isCheck gates the OK button, and it is re-run after every text change and every bind of the
 * selected row.
 */
package handa.health.corona;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.db.UserDataBase;
import handa.health.corona.db.UserInfo;

import tordalix.app.libs.activities.HandaActivity;

import java.util.ArrayList;

//출생년도 추가
public class BirthAddActivity extends HandaActivity
{
    private RelativeLayout      btnBack, llayoutForHeader02;
    private RecyclerView        recyclerView;
    private EditText            edtYear01, edtYear02, edtYear03, edtYear04;
    private Button              btnOk;
    private ScrollView          scrollView;

    private ListBirthAdapter    listBirthAdapter;

    /**
     * True only when the caller passed "input_edit" as true; it decides between update and insert
     * and between the two button labels.
     */
    private boolean             isEdit;
    /**
     * The record being edited; its nDBIndex identifies the row that update() rewrites.
     */
    private UserInfo            userInfo;

    private String []           strRelationShip = null;
    /**
     * nIndex is the position of the selected relationship row and is the value saved as the
     * relationship; -1 means nothing is selected yet, which keeps the OK button disabled.
     */
    private int                 nIndex = -1, nPosition = -1;

    /**
     * Shared with the adapter as its mData, so changes made through either name affect the same
     * rows.
     */
    private ArrayList<RelationShipData> arrRelationShip = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        arrActivity.add(this);

        setContentView(R.layout.activity_birth_add);

        btnBack = (RelativeLayout)findViewById(R.id.btnBack);
        llayoutForHeader02 = (RelativeLayout)findViewById(R.id.llayoutForHeader02);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        edtYear01 = (EditText)findViewById(R.id.edtYear01);
        edtYear02 = (EditText)findViewById(R.id.edtYear02);
        edtYear03 = (EditText)findViewById(R.id.edtYear03);
        edtYear04 = (EditText)findViewById(R.id.edtYear04);
        btnOk = (Button)findViewById(R.id.btnOk);
        scrollView = (ScrollView)findViewById(R.id.scrollView);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opened once here and closed in onDestroy, so every insert or update in this screen runs
        // between the two calls.
        UserDataBase.getInstance(this).open();

        Intent intent = getIntent();
        // Without the extra, isEdit keeps its default of false and the screen works in add mode.
        if(intent.hasExtra("input_edit"))
            this.isEdit = intent.getExtras().getBoolean("input_edit");

        if(intent.hasExtra("input_user_info"))
            this.userInfo = (UserInfo) intent.getSerializableExtra("input_user_info");

        if(intent.hasExtra("position"))
            this.nPosition = intent.getExtras().getInt("position");

        // The order of this array fixes each row's position, and that position is what gets stored
        // as the relationship.
        strRelationShip = getResources().getStringArray(R.array.relationship_selector);

        listBirthAdapter = new ListBirthAdapter(this, arrRelationShip);

        // Both scroll directions are refused, so the list never scrolls by itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this){
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listBirthAdapter);

        if(!this.isEdit)
        {
            this.nIndex = -1;
            btnOk.setText("출생년도 추가");
        }
        else
        {
            btnOk.setText("출생년도 변경");
            // If edit mode arrives without a UserInfo, nIndex stays -1 and the fields stay empty,
            // yet loadRelationShip still marks row 0 as selected.
            if(userInfo != null)
            {
                this.nIndex = userInfo.nRelationShip;
                edtYear01.setText(userInfo.getStrBirthYear1());
                edtYear02.setText(userInfo.getStrBirthYear2());
                edtYear03.setText(userInfo.getStrBirthYear3());
                edtYear04.setText(userInfo.getStrBirthYear4());
            }
        }

        // Button state is set once before any row is bound; in add mode nIndex is -1, so the
        // button starts disabled.
        if(isCheck())
        {
            btnOk.setBackgroundResource(R.drawable.btn_01);
            btnOk.setEnabled(true);
        }
        else
        {
            btnOk.setBackgroundResource(R.drawable.btn_02);
            btnOk.setEnabled(false);
        }

        // Filling the list and notifying the adapter leads to the bind of the selected row, which
        // sets nIndex and re-evaluates the button.
        loadRelationShip();

        edtYear01.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Auto-advance: once the first field holds one character, for example "1", focus
                // jumps to the second field.
                if(s.toString().length() == 1)
                    edtYear02.requestFocus();
            }

            // Runs after every edit, including deletions, so clearing any field disables the
            // button again.
            @Override
            public void afterTextChanged(Editable s) {
                if(isCheck())
                {
                    btnOk.setBackgroundResource(R.drawable.btn_01);
                    btnOk.setEnabled(true);
                }
                else
                {
                    btnOk.setBackgroundResource(R.drawable.btn_02);
                    btnOk.setEnabled(false);
                }
            }
        });
        edtYear02.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 1)
                    edtYear03.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(isCheck())
                {
                    btnOk.setBackgroundResource(R.drawable.btn_01);
                    btnOk.setEnabled(true);
                }
                else
                {
                    btnOk.setBackgroundResource(R.drawable.btn_02);
                    btnOk.setEnabled(false);
                }
            }
        });
        edtYear03.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().length() == 1)
                    edtYear04.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(isCheck())
                {
                    btnOk.setBackgroundResource(R.drawable.btn_01);
                    btnOk.setEnabled(true);
                }
                else
                {
                    btnOk.setBackgroundResource(R.drawable.btn_02);
                    btnOk.setEnabled(false);
                }
            }
        });
        edtYear04.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The fourth field has no next field, so one character hides the soft keyboard
                // instead.
                if(s.toString().length() == 1)
                    hideKeyBoard();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(isCheck())
                {
                    btnOk.setBackgroundResource(R.drawable.btn_01);
                    btnOk.setEnabled(true);
                }
                else
                {
                    btnOk.setBackgroundResource(R.drawable.btn_02);
                    btnOk.setEnabled(false);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only when nIndex is not -1, so arrRelationShip.get(nIndex)
                // below stays in range.
                if(BirthAddActivity.this.isEdit)
                {
                    // Rewrites the existing row by its nDBIndex with the chosen relationship, the
                    // four year characters and the row's selection flag.
                    if(UserDataBase.getInstance(BirthAddActivity.this).update(userInfo.nDBIndex, nIndex, edtYear01.getText().toString(), edtYear02.getText().toString(),
                            edtYear03.getText().toString(), edtYear04.getText().toString(), arrRelationShip.get(nIndex).isSelect) == true)
                    {
                        Toast.makeText(BirthAddActivity.this, "업데이트 되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // For example, with row 2 selected and the fields holding "1", "9", "8", "0",
                    // this call inserts relationship 2 with those four strings.
                    if(UserDataBase.getInstance(BirthAddActivity.this).insert(nIndex, edtYear01.getText().toString(), edtYear02.getText().toString(),
                            edtYear03.getText().toString(), edtYear04.getText().toString(), arrRelationShip.get(nIndex).isSelect) == true)
                    {
                        Toast.makeText(BirthAddActivity.this, "저장 하였습니다.", Toast.LENGTH_SHORT).show();
                    }
                }

                // RESULT_OK is returned and the screen closes whether or not insert or update
                // reported success; only the toast depends on the result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Clears focus from the last year field, then asks the input method service to hide the
     * keyboard for that field's window.
     */
    public void hideKeyBoard()
    {
        edtYear04.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtYear04.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any failure while closing is swallowed, so destruction always finishes.
        try
        {
            UserDataBase.getInstance(this).close();
        }
        catch(Throwable t)
        {

        }
    }

    /**
     * Rebuilds one unselected row per string in strRelationShip; clearing through the adapter also
     * empties arrRelationShip, because both refer to the same list.
     */
    private void loadRelationShip()
    {
        this.arrRelationShip.clear();
        this.listBirthAdapter.clear();

        for(int i = 0 ; i < strRelationShip.length ; i ++)
        {
            RelationShipData relationShipData = new RelationShipData();
            relationShipData.isSelect = false;
            relationShipData.strRelation = strRelationShip[i];

            this.arrRelationShip.add(relationShipData);
        }

        if(this.isEdit)
        {
            // In edit mode one row is pre-selected: the saved relationship, or row 0 when nIndex
            // is -1.
            if(arrRelationShip != null && arrRelationShip.size() > 0)
                arrRelationShip.get((nIndex == -1 ? 0 : nIndex)).isSelect = true;
        }

        listBirthAdapter.notifyDataSetChanged();
    }

    /**
     * The form is complete only when a relationship is chosen and all four year fields are
     * non-empty; their content is not checked.
     */
    private boolean isCheck()
    {
        String strYear01 = edtYear01.getText().toString();
        String strYear02 = edtYear02.getText().toString();
        String strYear03 = edtYear03.getText().toString();
        String strYear04 = edtYear04.getText().toString();

        return nIndex != -1 && strYear01.length() > 0 && strYear02.length() > 0 && strYear03.length() > 0 && strYear04.length() > 0;
    }

    /**
     * Row model: isSelect marks the checked row and strRelation is the label shown.
     */
    private class RelationShipData
    {
        boolean                 isSelect;
        int                     nRelationShip;
        String                  strRelation;
    }

    /**
     * Binds the relationship rows. Selection is a single isSelect flag across the shared list, and
     * binding pushes that choice back into the activity's nIndex and OK button.
     */
    public class ListBirthAdapter extends RecyclerView.Adapter<ListBirthAdapter.ViewHolder> {
        private ArrayList<RelationShipData> mData = null;
        private Context                     context;
        /**
         * Paging state that is kept only by the getters, setnCurrentPage and clear.
         */
        private int                         page = 1, deviceWidth;
        public boolean                      isMoreLoad = false;
        private int                         nCurrentPage = 1;

        private LayoutInflater mInflater;

        // 생성자에서 데이터 리스트 객체를 전달받음.
        public ListBirthAdapter(Context context, ArrayList<RelationShipData> list)
        {
            mInflater = LayoutInflater.from(context);
            this.mData = list;
            this.context = context;
        }

        public int getPage() {
            return page;
        }

        public int getnCurrentPage() {
            return nCurrentPage;
        }

        public void setnCurrentPage(int nCurrentPage) {
            this.nCurrentPage = nCurrentPage;
        }

        // onCreateViewHolder() - 아이템 뷰를 위한 뷰홀더 객체 생성하여 리턴.
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = mInflater.inflate(R.layout.adapter_relationship_list, parent, false);

            return new ViewHolder(view);
        }

        // onBindViewHolder() - position 에 해당하는 데이터를 뷰홀더의 아이템뷰에 표시.
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            // Holders are recycled, so the check mark, divider and text colour are reset before
            // the selected state is applied.
            final RelationShipData relation = mData.get(position);
            holder.tvRelationShip.setText(relation.strRelation);

            holder.ivCheck.setVisibility(View.GONE);
            holder.ivLine.setVisibility(View.VISIBLE);
            holder.tvRelationShip.setTextColor(getResources().getColor(R.color.color_default_text));

            // Binding the selected row is the only place nIndex is set from a user's choice, so a
            // click updates nIndex only after notifyDataSetChanged rebinds.
            if(relation.isSelect)
            {
                holder.ivCheck.setVisibility(View.VISIBLE);
                nIndex = position;

                holder.tvRelationShip.setTextColor(getResources().getColor(R.color.color_default_text_on));

                if(isCheck())
                {
                    btnOk.setBackgroundResource(R.drawable.btn_01);
                    btnOk.setEnabled(true);
                }
                else
                {
                    btnOk.setBackgroundResource(R.drawable.btn_02);
                    btnOk.setEnabled(false);
                }
            }

            holder.llayoutForRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Single choice: every flag is cleared and then only the clicked row is set,
                    // so at most one row is ever selected.
                    for(int i = 0 ; i < arrRelationShip.size() ; i ++)
                    {
                        arrRelationShip.get(i).isSelect = false;
                    }

                    relation.strRelation = arrRelationShip.get(position).strRelation;
                    relation.isSelect = true;

                    // A full rebind repaints every check mark and, through the selected row,
                    // updates nIndex and the button.
                    listBirthAdapter.notifyDataSetChanged();
                }
            });

            // The last row drops its divider; for example, with five labels, position 4 hides
            // ivLine.
            if(arrRelationShip.size()-1 == position)
                holder.ivLine.setVisibility(View.GONE);
        }

        // getItemCount() - 전체 데이터 개수 리턴.
        @Override
        public int getItemCount()
        {
            return mData.size() ;
        }

        RelationShipData getItem(int i)
        {
            return mData.get(i);
        }

        /**
         * Copies exactly the first five entries of the given list, so a list shorter than five
         * throws IndexOutOfBoundsException.
         */
        public void addAll2(ArrayList<RelationShipData> list)
        {
            for (int i = 0 ; i < 5 ; i ++)
            {
                this.mData.add(list.get(i));
            }

            notifyDataSetChanged();
        }

        public void addAll(ArrayList<RelationShipData> list)
        {
            this.mData.addAll(list);
            notifyDataSetChanged();
        }

        public void add(RelationShipData item, int index) {
            this.mData.add(index, item);
            notifyDataSetChanged();
        }

        /**
         * Resets paging to page 1 with isMoreLoad true before emptying the list, which here is
         * also arrRelationShip.
         */
        public void clear()
        {
            this.page = 1;
            this.isMoreLoad = true;
            this.mData.clear();
            notifyDataSetChanged();
        }

        // 아이템 뷰를 저장하는 뷰홀더 클래스.
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * Views are looked up once per holder and reused by every later bind of that holder.
             */
            ImageView                   ivLine, ivCheck;
            TextView                    tvRelationShip;
            LinearLayout                llayoutForRoot;

            ViewHolder(View view)
            {
                super(view);

                ivLine = (ImageView)view.findViewById(R.id.ivLine);
                tvRelationShip = (TextView)view.findViewById(R.id.tvRelationShip);
                ivCheck = (ImageView)view.findViewById(R.id.ivCheck);
                llayoutForRoot = (LinearLayout)view.findViewById(R.id.llayoutForRoot);
            }
        }
    }
}
