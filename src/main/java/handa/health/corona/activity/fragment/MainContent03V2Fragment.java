/*
 * Shows a location-based dashboard inside a pager: a local area label, six info tiles that open
 * web pages, and one promotional banner. Each update() resolves the area from the stored locale,
 * or from GPS plus reverse geocoding, or from a fixed default, and then calls get_local_info,
 * whose handler fills the tiles from the JSON reply. loadData reads the shared banner list from
 * Main2Activity and loads the first banner with Glide. A pull-to-refresh asks Main2Activity to
 * reload banners and passes in this fragment's handler, whose message with what 0 runs the same
 * two steps again.
 */
package handa.health.corona.activity.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import handa.health.corona.R;
import handa.health.corona.activity.BannerDetailActivity;
import handa.health.corona.activity.BannerWebActivity;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.activity.WebInfoActivity;
import handa.health.corona.data.AppData;
import handa.health.corona.data.Banner;
import handa.health.corona.interface_data.MainContent3UpdateDataChange;
import handa.health.corona.module.API;
import handa.health.corona.util.CTextView;
import handa.health.corona.util.Constant;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements MainContent3UpdateDataChange, so outside code can call update() to redo the area
 * lookup and the banner.
 */
public class MainContent03V2Fragment extends BaseRootFragment implements MainContent3UpdateDataChange {
    private GpsInfo gpsInfo;
    /**
     * Set when the refresh button is tapped with permission but GpsInfo reports no location.
     */
    private boolean isLoadNotGpsLocation;
    /**
     * Set when a refresh tap got a location and went on to initLocationUrl.
     */
    private boolean isRefreshLocale;

    private ImageView ivBanner;
    private RelativeLayout rlyBanner;

    /**
     * Coordinates sent with four of the tile clicks and with get_local_info. They stay at the
     * double default 0.0 until one of the location paths assigns them.
     */
    private double lat;
    private double lng;

    /**
     * Space-separated words of the resolved area. Depth2 and depth3 make up the label, and depth1
     * and depth2 go to get_local_info.
     */
    private String strDepth1;
    private String strDepth2;
    private String strDepth3;

    private static Context ctx;
    public static final int PERMISSION_REQUEST_CODE = 123; // 임의 숫자로 지정

    private LinearLayout btnRefreshLocal;
    private TextView tvLocale;

    private TextView tvItem01Msg;
    private LinearLayout btnMenu01;
    private CTextView tvItem02Msg;
    private TextView tvItem02NoMsg;
    private LinearLayout btnMenu02;
    private CTextView tvItem03Msg;
    private TextView tvItem03NoMsg;
    private LinearLayout btnMenu03;
    private CTextView tvItem04Msg;
    private TextView tvItem04NoMsg;
    private LinearLayout btnMenu04;
    private CTextView tvItem05Msg;
    private TextView tvItem05NoMsg;
    private LinearLayout btnMenu05;
    private CTextView tvItem06Msg;
    private TextView tvItem06NoMsg;
    private LinearLayout btnMenu06;

    private SwipeRefreshLayout contentSwipeLayout;


    /**
     * Stores the application context in a static field shared by all instances. It passes the
     * banner list as a Serializable under the key "list", which onCreate reads back.
     */
    public static MainContent03V2Fragment newInstance(Context context, ArrayList<Banner> list) {
        ctx = context.getApplicationContext();
        MainContent03V2Fragment fragment = new MainContent03V2Fragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The three overrides below are empty, so these base-class hooks do nothing for this fragment.
     */
    private String load_end_url = "";
    @Override
    public void loadUrl(String url){
    }
    @Override
    public void goBack(){
    }
    @Override
    public void refresh(){

    }


    /**
     * Set by setUserVisibleHint when the banner list is empty or update() throws.
     */
    private boolean isLoadOnResume = false;
    private ArrayList<Banner> listBanner = new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle that newInstance builds. The list from it is later replaced
        // in loadData by Main2Activity's static list.
        listBanner = (ArrayList<Banner>)getArguments().getSerializable("list");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_content_03_v2, container, false);

        initView(rootView);
        controlView();

        return rootView;
    }

    /**
     * Binds every view field. It must run before controlView, because update() and the listeners
     * write to these views.
     */
    private void initView(View rootView){
        ivBanner = (ImageView)rootView.findViewById(R.id.ivBanner);
        rlyBanner = (RelativeLayout)rootView.findViewById(R.id.rlyBanner);

        btnRefreshLocal = (LinearLayout) rootView.findViewById(R.id.btnRefreshLocal);
        tvLocale = (TextView) rootView.findViewById(R.id.tvLocale);

        tvItem01Msg = (TextView)rootView.findViewById(R.id.tvItem01Msg);
        btnMenu01 = (LinearLayout)rootView.findViewById(R.id.btnMenu01);

        tvItem02Msg = (CTextView)rootView.findViewById(R.id.tvItem02Msg);
        tvItem02NoMsg = (TextView)rootView.findViewById(R.id.tvItem02NoMsg);
        btnMenu02 = (LinearLayout)rootView.findViewById(R.id.btnMenu02);

        tvItem03Msg = (CTextView)rootView.findViewById(R.id.tvItem03Msg);
        tvItem03NoMsg = (TextView)rootView.findViewById(R.id.tvItem03NoMsg);
        btnMenu03 = (LinearLayout)rootView.findViewById(R.id.btnMenu03);

        tvItem04Msg = (CTextView)rootView.findViewById(R.id.tvItem04Msg);
        tvItem04NoMsg = (TextView)rootView.findViewById(R.id.tvItem04NoMsg);
        btnMenu04 = (LinearLayout)rootView.findViewById(R.id.btnMenu04);

        tvItem05Msg = (CTextView)rootView.findViewById(R.id.tvItem05Msg);
        tvItem05NoMsg = (TextView)rootView.findViewById(R.id.tvItem05NoMsg);
        btnMenu05 = (LinearLayout)rootView.findViewById(R.id.btnMenu05);

        tvItem06Msg = (CTextView)rootView.findViewById(R.id.tvItem06Msg);
        tvItem06NoMsg = (TextView)rootView.findViewById(R.id.tvItem06NoMsg);
        btnMenu06 = (LinearLayout)rootView.findViewById(R.id.btnMenu06);

        contentSwipeLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.contentSwipeLayout);

    }

    @Override
    public void setUserVisibleHint(boolean visible) {  // ViewPager 에서 보인다..
        super.setUserVisibleHint(visible);
        if (visible) {
            if (listBanner != null && listBanner.size() > 0) {
                try {
                    update();
                }catch (Throwable e){
                    isLoadOnResume = true;
                }
            }else{
                isLoadOnResume = true;
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * gpsInfo is created before update() because initLocationUrl checks it. If it were null, the
     * GPS path would be skipped and the default area used instead.
     */
    private void controlView(){
        gpsInfo = new GpsInfo(getActivity());

        update();

        // Posting defers the size request until the view has been laid out, when its dimensions
        // are known.
        ivBanner.post(new Runnable() {
            @Override
            public void run() {
               ViewUtil.requestViewSize(getActivity(), rlyBanner, ivBanner, 0);
            }
        });

        contentSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Main2Activity reloads banners and reports back through this fragment's handler.
                // A message with what 0 re-runs initLocationUrl and loadData.
                if(Main2Activity.getInstance() != null){
                    Main2Activity.getInstance().loadBanner(handler);
                }

                // The spinner is cleared after a fixed 500 ms, whether or not the banner reload
                // has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentSwipeLayout.setRefreshing(false);
                    }
                },500);
            }
        });

        // Each tile opens WebInfoActivity with a page URL and a title. Tiles 02, 03, 04 and 05
        // also send lat and lng, read when the tap happens, so a tap before any location resolves
        // sends 0.0 for both.
        btnMenu01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                intent.putExtra("url", "https://www.mask-map.example/app/move_local.php");
                intent.putExtra("title", "코로나19 이동동선");
                startActivity(intent);

            }
        });
        btnMenu04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                intent.putExtra("url", "https://www.mask-map.example/app/corona3-2.php");
                intent.putExtra("title", "마스크 현황");
                intent.putExtra("gps_lat", lat);
                intent.putExtra("gps_lng", lng);
                startActivity(intent);
            }
        });
        btnMenu05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                intent.putExtra("url", "https://www.mask-map.example/app/corona3-3.php");
                intent.putExtra("title", "선별진료소");
                intent.putExtra("gps_lat", lat);
                intent.putExtra("gps_lng", lng);
                startActivity(intent);

            }
        });
        btnMenu02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                intent.putExtra("url", "https://www.mask-map.example/app/corona3-4.php");
                intent.putExtra("title", "지역상품권 사용처");
                intent.putExtra("gps_lat", lat);
                intent.putExtra("gps_lng", lng);
                startActivity(intent);
            }
        });
        btnMenu06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                intent.putExtra("url", "https://www.mask-map.example/app/corona3-5.php");
                intent.putExtra("title", "실시간 뉴스");
                startActivity(intent);

            }
        });
        btnMenu03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebInfoActivity.class);
                intent.putExtra("url", "https://www.mask-map.example/app/corona3-6.php");
                intent.putExtra("title", "재난문자");
                intent.putExtra("gps_lat", lat);
                intent.putExtra("gps_lng", lng);
                startActivity(intent);
            }
        });

        // Only installs the refresh button's click listener. The location work runs later, on a
        // tap.
        refreshLocale();
    }

    /**
     * On a tap with both location permissions, it asks GpsInfo for a fix. If one is obtained,
     * initLocationUrl runs. That method still prefers a stored locale over the new fix, so with a
     * stored value the label is rebuilt from storage and the coordinates from Main2Activity's
     * static fields.
     */
    private void refreshLocale(){
        btnRefreshLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1. 권한 확인
                String[] permissions={Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                if (EasyPermissions.hasPermissions(getActivity(), permissions)) {// 2. 권한 허용이면
                    Log.d("trace","hasPermissions");
                    if(gpsInfo != null){
                        gpsInfo.getLocation();
                        if(gpsInfo.isGetLocation()){ // 3. 위치 데이터 받아오기
                            isRefreshLocale = true;
                            initLocationUrl(); // 바로 가져올 수 있음

                        }else{
                            isLoadNotGpsLocation = true;
                        }
                    }
                } else { // 4. 권한 거부되어 있으면
                    // Without permission, only the label text changes. The depth fields,
                    // coordinates and tiles keep their old values.
                    tvLocale.setText("중구 을지로동"); // 권한이 거부 되어있으면 for d.. 임시
                }
            }
        });
    }

    /**
     * Chooses the area source in this order: stored locale, then GPS with reverse geocoding, then
     * getDefaultNoDataGps. For stored "A B C", depth1=A, depth2=B, depth3=C and the label is "B
     * C". For "A B", depth3 is empty and trim gives the label "B".
     */
    private void initLocationUrl(){ // 지역값 표시
        String strLocale2 = AppData.getInstance().getStrLocale2(0);

        if(strLocale2 != null && strLocale2.length() > 0){

            // The stored value holds two or three space-separated words; without a third, depth3
            // is empty. A value with no space at all skips this block, so the label is not updated
            // and get_local_info is not called.
            if(strLocale2.indexOf(" ") != -1){
                String[] strLocales = strLocale2.split(" ");

                strDepth1 = strLocales[0];
                strDepth2 = strLocales[1];
                strDepth3 = strLocales.length > 2 ? strLocales[2] : "";

                tvLocale.setText((strDepth2+ " "+strDepth3).trim());

                // On the stored-locale path, coordinates come from Main2Activity's static fields,
                // not from storage or GPS.
                lat = Main2Activity.lat;
                lng = Main2Activity.lng;

                get_local_info();
            }

        }else{
            // With no stored locale, each failure branch below falls back to getDefaultNoDataGps
            // and then still calls get_local_info, so the tiles are requested on every path.
            String[] permissions={Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            if (EasyPermissions.hasPermissions(getActivity(), permissions)) {// 2. 권한 허용이면
                if(gpsInfo != null){
                    gpsInfo.getLocation();
                    if(gpsInfo.isGetLocation()){//gps 받아오기
                        lat = gpsInfo.getLatitude();
                        lng = gpsInfo.getLongitude();
                        // Reverse-geocodes the fix on a background task. The listener below runs
                        // once the task completes.
                        GetAddressTask getAddressTask = new GetAddressTask(getActivity(), 0, lat, lng);
                        getAddressTask.setAdapterListener(new GetAddressTask.TaskListener() {
                            @Override
                            public void onFinish(boolean isError, String[] results) {
                                if(isError){
                                    getDefaultNoDataGps();
                                }else{
                                    if(results != null && results.length > 0){
                                        try{

                                            // A part is accepted only if it is non-null, non-empty
                                            // and not the literal text "null". Parts 0 and 1 are
                                            // checked, and part 2 is used unchecked. A result
                                            // array shorter than three throws on results[2] and
                                            // reaches the catch, which applies the default.
                                            if(results[0] != null && !results[0].equals("null") && results[0].length() > 0
                                                    && results[1] != null && !results[1].equals("null")  && results[1].length() > 0){
                                                // Persisting the three parts makes the next
                                                // initLocationUrl take the stored-locale branch and
                                                // skip GPS.
                                                AppData.getInstance().setStrLocale2(results[0]+" "+results[1] +" "+results[2], 0);

                                                AppData.getInstance().setlLat(lat, 0);
                                                AppData.getInstance().setlLng(lng, 0);
                                                tvLocale.setText(results[1] +" "+results[2]); // 지역값 표시

                                                Log.e("handa_log11", "주소 : "+results[1] +" "+results[2]);

                                                strDepth1 = results[0];
                                                strDepth2 = results[1];
                                                strDepth3 = results[2];
                                            }else{
                                                getDefaultNoDataGps();

                                            }
                                        }catch (Throwable e){// 등록된 값도 없고 주소도 없다
                                            getDefaultNoDataGps();
                                            e.printStackTrace();
                                        }
                                    }else{
                                        getDefaultNoDataGps();

                                    }
                                }

                                // Runs after whichever branch above ran, so the tiles are
                                // requested with whatever depth and coordinate values were set.
                                get_local_info();

                            }

                        });
                        // The call returns before the address is known. get_local_info runs from
                        // onFinish, not here.
                        getAddressTask.execute();
                    }else{
                        getDefaultNoDataGps();
                        get_local_info();
                    }
                }else{
                    getDefaultNoDataGps();
                    get_local_info();
                }
            }else{
                getDefaultNoDataGps();
                get_local_info();
            }
        }
    }

    /**
     * Loads the stored coordinates first. If a locale is stored, only the depth fields are
     * refreshed from it and the label is left unchanged. If nothing is stored, a fixed area and
     * Constant.Default_Area coordinates are written to storage and the label. The current lat and
     * lng are written back to storage in both cases.
     */
    private void  getDefaultNoDataGps(){
        String strLocale2 = AppData.getInstance().getStrLocale2(0);
        lat = AppData.getInstance().getlLat(0);
        lng = AppData.getInstance().getlLng(0);

        if(strLocale2 != null && strLocale2.length() > 0){
            //서울특별시 중구 을지로동
            if(strLocale2.indexOf(" ") != -1){
                String[] strLocales = strLocale2.split(" ");

                strDepth1 = strLocales[0];
                strDepth2 = strLocales[1];
                strDepth3 = strLocales.length > 2 ? strLocales[2] : "";
            }

        }else{ // 설정값도 디비값도 없으면
            AppData.getInstance().setStrLocale2("서울특별시 중구 을지로동", 0);

            tvLocale.setText("중구 을지로동");
            strDepth1 = "서울특별시";
            strDepth2 = "중구";
            strDepth3 = "을지로동";

            lat = Constant.Default_Area.lat;
            lng = Constant.Default_Area.lng;
        }

        AppData.getInstance().setlLat(lat, 0);
        AppData.getInstance().setlLng(lng, 0);

    }

    /**
     * Sends depth1, depth2 and the coordinates as decimal strings (for example, 37.5 becomes
     * "37.5") and fills the tiles from the reply. The second Handler has no body, so any message
     * sent to it is ignored.
     */
    public void get_local_info(){
        API.get_local_info(getActivity(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject data= (JSONObject) msg.obj;
                try {
                    // Nothing changes unless "result" is true. A missing key throws a
                    // JSONException, which the outer catch only logs.
                    if(data.getBoolean("result")){
                        Calendar calendar = Calendar.getInstance();

                        LogUtil.d("calendar : " + calendar.get(Calendar.HOUR_OF_DAY) + ", " + calendar.get(Calendar.MINUTE) + ", " + calendar.get(Calendar.SECOND));

                        if(!data.isNull("definite_route")){
                            JSONObject obj = data.getJSONObject("definite_route");
                            tvItem01Msg.setText(obj.getString("txt"));
                        }

                        // Each entry overwrites the same text view, so only the last mask entry
                        // stays on screen. An empty array leaves the tile's visibility as it was.
                        // This loop has no inner try, so a missing field aborts the whole handler,
                        // and the sections below are not updated.
                        if(!data.isNull("mask")){
                            JSONArray json_masks = data.getJSONArray("mask");
                            JSONObject obj = null;
                            for(int i =0;i < json_masks.length();i++) {
                                obj = json_masks.getJSONObject(i);
                                tvItem04NoMsg.setVisibility(View.INVISIBLE);
                                tvItem04Msg.setVisibility(View.VISIBLE);

                                String name = obj.getString("name");
                                String soldout = obj.getString("remain_stat");
                                String addr = obj.getString("addr");

                                // This label is kept for any remain_stat outside the four known
                                // codes. For example, "few" maps to its label, while an unknown
                                // code keeps the default.
                                String type = "판매중지";
                                if(soldout != null){
                                    if(soldout.equals("plenty")){
                                        type = "원활";
                                    }else if(soldout.equals("some")){
                                        type = "보통";
                                    }else if(soldout.equals("few")){
                                        type = "희박";
                                    }else if(soldout.equals("empty")){
                                        type = "품절";
                                    }
                                }

                                tvItem04Msg.setText(name+" | "+type+"\n"+addr);
                            }
                        }else{
                            tvItem04NoMsg.setVisibility(View.VISIBLE);
                            tvItem04Msg.setVisibility(View.INVISIBLE);
                        }

                        // As with masks, the last entry wins. Here a missing field in one entry
                        // only flips this tile to its no-data view, and the loop continues.
                        if(!data.isNull("clinic")) {
                            JSONArray json_clinic = data.getJSONArray("clinic");
                            JSONObject obj = null;
                            for (int i = 0; i < json_clinic.length(); i++) {
                                obj = json_clinic.getJSONObject(i);
                                if(obj != null){
                                    try{
                                        tvItem05NoMsg.setVisibility(View.INVISIBLE);
                                        tvItem05Msg.setVisibility(View.VISIBLE);
                                        String name = obj.getString("c_name");
                                        String addr = obj.getString("c_addr");

                                        tvItem05Msg.setText(name + "\n"+addr);
                                    }catch (Throwable e){
                                        tvItem05NoMsg.setVisibility(View.VISIBLE);
                                        tvItem05Msg.setVisibility(View.INVISIBLE);
                                    }
                                }else{
                                    tvItem05NoMsg.setVisibility(View.VISIBLE);
                                    tvItem05Msg.setVisibility(View.INVISIBLE);
                                }
                            }
                        }else{
                            tvItem05NoMsg.setVisibility(View.VISIBLE);
                            tvItem05Msg.setVisibility(View.INVISIBLE);
                        }

                        // A null entry is skipped without changing visibility. A missing field
                        // switches this tile to its no-data view.
                        if(!data.isNull("gift_card")) {
                            JSONArray json_gift_card = data.getJSONArray("gift_card");
                            JSONObject obj = null;
                            for (int i = 0; i < json_gift_card.length(); i++) {
                                obj = json_gift_card.getJSONObject(i);
                                if(obj != null){
                                    try{
                                        tvItem02Msg.setVisibility(View.VISIBLE);
                                        tvItem02NoMsg.setVisibility(View.INVISIBLE);
                                        String name = obj.getString("store");
                                        String addr = obj.getString("address");
                                        String pay_name = obj.getString("pay_name");

                                        tvItem02Msg.setText(name + " | " + pay_name + "\n" + addr);
                                    }catch (Throwable e){
                                        tvItem02Msg.setVisibility(View.INVISIBLE);
                                        tvItem02NoMsg.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }else{
                            tvItem02Msg.setVisibility(View.INVISIBLE);
                            tvItem02NoMsg.setVisibility(View.VISIBLE);
                        }

                        // The no-data view is hidden before parsing. If reading the title fails,
                        // only a stack trace is printed and the message view stays visible with
                        // its previous text.
                        if(!data.isNull("news")){
                            JSONArray json_news = data.getJSONArray("news");
                            for(int i = 0; i < json_news.length(); i++){
                                JSONObject obj = json_news.getJSONObject(i);

                                if(obj != null) {
                                    if(obj != null){
                                        tvItem06NoMsg.setVisibility(View.INVISIBLE);
                                        tvItem06Msg.setVisibility(View.VISIBLE);
                                        try {
                                            String news = obj.getString("title").trim();
                                            // Titles with tags get the tag rewrite: "<b>" and
                                            // "</b>" are dropped and "<br>" becomes a line break.
                                            // Any other title is only trimmed.
                                            if(news != null && (news.indexOf("<br>") != -1 || news.indexOf("<b>") != -1)){
                                                // Worked example: "<b>Hi</b><br>there" becomes
                                                // "Hi<br>there" and then "Hi\nthere".
                                                news = news.replaceAll("</?b>","");
                                                news = news.trim().replaceAll("<br>","\n");
                                                tvItem06Msg.setText(news);
                                            }else{
                                                news = news.trim();
                                                tvItem06Msg.setText(news);
                                            }
                                        }catch (Throwable e){
                                            e.printStackTrace();
                                        }
                                    }else{
                                        tvItem06NoMsg.setVisibility(View.VISIBLE);
                                        tvItem06Msg.setVisibility(View.INVISIBLE);
                                    }
                                }else{
                                    tvItem06NoMsg.setVisibility(View.VISIBLE);
                                    tvItem06Msg.setVisibility(View.INVISIBLE);
                                }
                            }
                        }else{
                            tvItem06NoMsg.setVisibility(View.VISIBLE);
                            tvItem06Msg.setVisibility(View.INVISIBLE);
                        }

                        // Same last-entry-wins pattern. A failure on an entry shows the no-data
                        // view and prints the trace.
                        if(!data.isNull("disaster_sms")) {
                            JSONArray json_disaster_sms = data.getJSONArray("disaster_sms");
                            JSONObject obj = null;
                            for (int i = 0; i < json_disaster_sms.length(); i++) {
                                obj = json_disaster_sms.getJSONObject(i);
                                if(obj != null){
                                    try{
                                        tvItem03Msg.setVisibility(View.VISIBLE);
                                        tvItem03NoMsg.setVisibility(View.INVISIBLE);
                                        String sms = obj.getString("msg");
                                        tvItem03Msg.setText(sms);
                                    }catch (Throwable e){
                                        tvItem03Msg.setVisibility(View.INVISIBLE);
                                        tvItem03NoMsg.setVisibility(View.VISIBLE);
                                        e.printStackTrace();
                                    }
                                }else{
                                    tvItem03Msg.setVisibility(View.INVISIBLE);
                                    tvItem03NoMsg.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            tvItem03Msg.setVisibility(View.INVISIBLE);
                            tvItem03NoMsg.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Handler(){
            @Override
            public void handleMessage(Message msg) {
            }
        },strDepth1,strDepth2,lat+"",lng+"",false);
    }

    /**
     * Receives banner reload results from Main2Activity. Only what 0 is acted on, and every other
     * code is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 0){
                initLocationUrl();
                loadData();
            }

        }
    };

    /**
     * The banner stays hidden unless the shared list has at least one item. Only the first banner
     * is shown, and any later ones are not used.
     */
    private void loadData(){
        rlyBanner.setVisibility(View.GONE);
        Main2Activity.getInstance();
        listBanner = Main2Activity.listBanner;
        if(listBanner != null && listBanner.size() > 0){
            if(listBanner != null && listBanner.size() > 0){
                Banner banner = listBanner.get(0);
                rlyBanner.setVisibility(View.VISIBLE);

                // The size is requested again after layout, since the container has just become
                // visible.
                ivBanner.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtil.requestViewSize(getActivity(), rlyBanner, ivBanner, 0);
                    }
                });

                if(banner != null) {
                    Glide.with(getActivity()).asBitmap()
                            .load(banner.getImage_l())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    rlyBanner.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    LogUtil.d("Glide onResourceReady  is Ok");
                                    return false;
                                }
                            })
                            .into(ivBanner);

                    rlyBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each click is reported through API.click_banner_main before
                            // navigating. l_type 2 opens the detail screen with image_v.
                            // Otherwise, l_kind 1 opens the in-app web screen, and any other value
                            // hands l_url to an external ACTION_VIEW.
                            API.click_banner_main(getActivity(), null, null,banner.getIdx(), false);
                            if(banner.getL_type() == 2){

                                Intent intent = new Intent(getActivity(), BannerDetailActivity.class);
                                intent.putExtra("l_url", banner.getImage_v());
                                intent.putExtra("title", banner.getTitle());
                                startActivity(intent);

                            }else {
                                if(banner.getL_kind() == 1){
                                    Intent intent = new Intent(getActivity(), BannerWebActivity.class);
                                    intent.putExtra("url", banner.getL_url());
                                    intent.putExtra("title", banner.getTitle());
                                    startActivity(intent);
                                }else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getL_url()));
                                    startActivity(intent);
                                }

                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void update() {
        initLocationUrl();
        loadData();
    }
}
