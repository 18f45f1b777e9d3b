/*
 * Builds the list of areas shown as pages of a ViewPager. The first page is the current location,
 * found by GpsInfo and turned into an address by GetAddressTask, or else the last saved location
 * or a built-in default. The pages after it are the saved areas read from AreaInfoDataBaseManager.
 * Location results are written to slot 0 of AppData, which defaultArea then reads to build the
 * first entry. Each outcome of update, whether a location is found, not found, refused or failed,
 * ends in loadData. loadData rebuilds the list, clears cached weather after app start or a return
 * from background, sets the adapter and picks the starting page from Main2Activity's static flags.
 */
package handa.health.corona.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import handa.health.corona.R;
import handa.health.corona.activity.Main2Activity;
import handa.health.corona.adapter.VillageMiseDustAdapter;
import handa.health.corona.data.AppData;
import handa.health.corona.data.AreaInfoData;
import handa.health.corona.data.MiseAreaData;
import handa.health.corona.db.AreaInfoDataBaseManager;
import handa.health.corona.interface_data.MainContent2UpdateDataChange;
import handa.health.corona.util.Constant;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.SharedPreference;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class MainContent02Fragment extends BaseRootFragment implements MainContent2UpdateDataChange {
    private View view;

    private ViewPager viewPager;

    /**
     * Index 0 holds the location entry made by defaultArea, and the saved areas follow it.
     */
    private ArrayList<MiseAreaData> listMiseArea = new ArrayList<>();

    private VillageMiseDustAdapter villageMiseDustAdapter;

    //gps
    private GpsInfo gpsInfo;

    private static Context ctx;

    public static MainContent02Fragment newInstance(Context context) {
        ctx = context.getApplicationContext();

        MainContent02Fragment fragment = new MainContent02Fragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On first creation the view is inflated and kept. When the view is reused, only a fresh
        // adapter is built and update runs again, so each return to this fragment reads the
        // location again and rebuilds the pages.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_main_content_02, container, false);

            initView(view);
            initController();

            update();

        }else{
            initController();

            update();
        }
        return view;
    }

    private void initView(View view) {
        viewPager = view.findViewById(R.id.viewPager);
    }

    private void initController() {
        // Built with the fragment's listMiseArea, which loadData refills before the adapter is set
        // on the pager.
        villageMiseDustAdapter = new VillageMiseDustAdapter(getActivity(), getChildFragmentManager(), listMiseArea);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void update() {

        // A new GpsInfo is made on each call. Without both location permissions, or when no
        // location is available, it falls back at once to the saved or default location.
        gpsInfo = new GpsInfo(getActivity());
        String[] perms = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            //has Permissions
            Log.d("trace", "hasPermissions");

            if (gpsInfo != null) {
                gpsInfo.getLocation();

                if (gpsInfo.isGetLocation()) {
                    gpsInfo.getLocation();

                    double lat = gpsInfo.getLatitude();
                    double lng = gpsInfo.getLongitude();

                    final GetAddressTask rd = new GetAddressTask(getActivity(), 0, lat, lng);
                    rd.setAdapterListener(new GetAddressTask.TaskListener() {
                        @Override
                        public void onFinish(boolean isError, String[] address) {
                            // The address is used only when parts 0 and 1 are non-empty and are
                            // not the text "null". Part 2 is also read, so an array with fewer
                            // than three parts throws. The catch then handles that like the other
                            // failures, through getDefaultNoDataGps and loadData.
                            if (isError) {
                                //실패시 마지막 위치로 설정 (서울특별시 중구 을지로동)
                                getDefaultNoDataGps();
                                loadData();
                            } else {
                                if (address != null && address.length > 0) {
                                    //주소변환 성공
                                    try {
                                        if (address[0] != null && !address[0].equals("null") && address[0].length() > 0 &&
                                                address[1] != null && !address[1].equals("null") && address[1].length() > 0) {
                                            Log.e("app_log11", "주소 : " + address[1] + " " + address[2]);
                                            // strLocale2 keeps all three parts and strLocale the
                                            // first two. For parts A, B and C they become "A B C"
                                            // and "A B". defaultArea later splits strLocale2 to
                                            // fill the first page.
                                            AppData.getInstance().setStrLocale2(address[0] + " " + address[1] + " " + address[2], 0);
                                            AppData.getInstance().setStrLocale(address[0] + " " + address[1], 0);
                                            AppData.getInstance().setlLat(lat, 0);
                                            AppData.getInstance().setlLng(lng, 0);

                                            loadData();
                                        } else {
                                            //실패시 마지막 위치로 설정 (서울특별시 중구 을지로동)
                                            getDefaultNoDataGps();
                                            loadData();
                                        }
                                    } catch (Throwable t) {
                                        //실패시 마지막 위치로 설정 (서울특별시 중구 을지로동)
                                        getDefaultNoDataGps();
                                        loadData();
                                        t.printStackTrace();
                                    }
                                } else {
                                    //실패시 마지막 위치로 설정 (서울특별시 중구 을지로동)
                                    getDefaultNoDataGps();
                                    loadData();
                                }
                            }
                        }
                    });
                    rd.execute();

                } else {
                    //실패시 마지막 위치로 설정 (서울특별시 중구 을지로동)
                    getDefaultNoDataGps();
                    loadData();
                }
            }
        }else{
            //실패시 마지막 위치로 설정 (서울특별시 중구 을지로동)
            getDefaultNoDataGps();
            loadData();
        }

    }

    /**
     * When slot 0 already has an address, it keeps that address and writes the same stored lat and
     * lng back. With no saved address, it writes the default district name and the
     * Constant.Default_Area coordinates to slot 0.
     */
    private void getDefaultNoDataGps(){
        //NO DATA
        String address = AppData.getInstance().getStrLocale2(0);
        double lat     = AppData.getInstance().getlLat(0);
        double lng     = AppData.getInstance().getlLng(0);
        if( address != null && address.length() > 0 ) {
        }else{
            //마지막 위치 없음 : 서울특별시 중구 을지로동 (default)
            AppData.getInstance().setStrLocale2("서울특별시 중구 을지로동", 0);
            lat = Constant.Default_Area.lat;
            lng = Constant.Default_Area.lng;
        }

        AppData.getInstance().setlLat(lat, 0);
        AppData.getInstance().setlLng(lng, 0);
    }


    /**
     * Splits the slot-0 address on spaces. With three parts, area1 to area3 are filled and
     * total_area gets the last two, so the default three-word name gives its second and third
     * words. With two parts, total_area is both words. A trailing space can leave one part,
     * because split drops trailing empty strings. With no space, or with four or more parts, no
     * area field is set, but lat and lng still are. A null address uses the hard-coded default
     * names.
     */
    private void defaultArea(){
        String area = AppData.getInstance().getStrLocale2(0);

        MiseAreaData miseAreaData = new MiseAreaData();
        miseAreaData.setIdx(0); //첫번째 데이터는 디폴트
        if (area != null) {
            if (area.indexOf(" ") != -1) {

                String[] array = area.split(" ");

                switch (array.length) {
                    case 1:
                        miseAreaData.setArea1(array[0]);
                        miseAreaData.setTotal_area(array[0] );
                        break;
                    case 2:
                        miseAreaData.setArea1(array[0] );
                        miseAreaData.setArea2(array[1] );
                        miseAreaData.setTotal_area(array[0] + " " + array[1] );
                        break;
                    case 3:
                        miseAreaData.setArea1(array[0] );
                        miseAreaData.setArea2(array[1] );
                        miseAreaData.setArea3(array[2] );
                        miseAreaData.setTotal_area(array[1] + " " + array[2] );
                        break;
                }
            }

            miseAreaData.setLat(AppData.getInstance().getlLat(0));
            miseAreaData.setLng(AppData.getInstance().getlLng(0));
        }else{
            miseAreaData.setArea1("서울");
            miseAreaData.setArea2("중구" );
            miseAreaData.setArea3("을지로동" );
            miseAreaData.setTotal_area("중구 을지로동");
            miseAreaData.setLat(AppData.getInstance().getlLat(0));
            miseAreaData.setLng(AppData.getInstance().getlLng(0));
        }

        // Replaces an existing first entry or else inserts one, so this method keeps exactly one
        // location entry at the front.
        if( listMiseArea.size() > 0 )  listMiseArea.set(0, miseAreaData);
        else listMiseArea.add(0,miseAreaData);

    }

    /**
     * Rebuilds listMiseArea on every call, so running update again does not add the saved areas a
     * second time.
     */
    private void loadData() {

        //기존에 데이타가 없다면 기본 설정
        listMiseArea.clear();

        if( listMiseArea != null && listMiseArea.size() > 0 ) {

            defaultArea();

            AreaInfoDataBaseManager areaInfoDataBaseManager = AreaInfoDataBaseManager.getInstance();
            if( areaInfoDataBaseManager != null ) {
                ArrayList<AreaInfoData> arrayListGroup = areaInfoDataBaseManager.loadAllData(true);
                if( arrayListGroup != null ) {
                    for (int i = listMiseArea.size()-1; i < arrayListGroup.size(); i++) {
                        AreaInfoData areaInfoData = areaInfoDataBaseManager.loadAllData(true).get(i);
                        MiseAreaData miseAreaData = new MiseAreaData();
                        miseAreaData.setIdx(areaInfoData.getIdx());
                        miseAreaData.setArea1(areaInfoData.getArea1());
                        miseAreaData.setArea2(areaInfoData.getArea2());
                        miseAreaData.setTotal_area(areaInfoData.getTotal_area());
                        listMiseArea.add(miseAreaData);
                    }
                }
            }

        }else{

            //기존에 데이타가 없다면 기본 설정
            listMiseArea.clear();

            // defaultArea leaves exactly one entry here, so the loop starts at index 0 and adds
            // every stored area after the location entry. With three saved areas, the list ends
            // with four entries.
            defaultArea();

            // 관심지역 DB
            AreaInfoDataBaseManager areaInfoDataBaseManager = AreaInfoDataBaseManager.getInstance();
            if( areaInfoDataBaseManager != null ) {
                ArrayList<AreaInfoData> arrayListGroup = areaInfoDataBaseManager.loadAllData(true);
                if( arrayListGroup != null ) {
                    for (int i = listMiseArea.size()-1; i < arrayListGroup.size(); i++) {
                        AreaInfoData areaInfoData = areaInfoDataBaseManager.loadAllData(true).get(i);
                        MiseAreaData miseAreaData = new MiseAreaData();
                        miseAreaData.setIdx(areaInfoData.getIdx());
                        miseAreaData.setArea1(areaInfoData.getArea1());
                        miseAreaData.setArea2(areaInfoData.getArea2());
                        miseAreaData.setArea3(areaInfoData.getArea3());
                        miseAreaData.setTotal_area(areaInfoData.getTotal_area());
                        listMiseArea.add(miseAreaData);
                    }
                }
            }

        }

        // After app start or a return from background, the weather cache is cleared for every page
        // index i. The "update_weather_time2_" + i preference is set to null and AppData's weather
        // response for slot i is set to null. isAppStart is reset here, but isMoveBackground is
        // left set for the page choice below.
        if( Main2Activity.isAppStart == true ){
            LogUtil.e("app_logs", "데이터 초기화 " + Main2Activity.isAppStart);
            for( int i=0; i<listMiseArea.size(); i++ ) {
                SharedPreference.putSharedPreference(getActivity(), "update_weather_time2_" + i, null);
                AppData.getInstance().setWeatherResponse( null, i);
            }

            Main2Activity.isAppStart = false;

        }else if ( Main2Activity.isMoveBackground == true ){
            LogUtil.e("app_logs", "데이터 초기화1 " + Main2Activity.isMoveBackground);
            for( int i=0; i<listMiseArea.size(); i++ ) {
                SharedPreference.putSharedPreference(getActivity(), "update_weather_time2_" + i, null);
                AppData.getInstance().setWeatherResponse( null, i);
            }

        }

        // The adapter is set after the list is rebuilt. The offscreen limit equals the page count,
        // so every area page is kept alive instead of being destroyed when it is off screen.
        viewPager.setAdapter(villageMiseDustAdapter);
        viewPager.setOffscreenPageLimit(listMiseArea.size());


        //선택된 페이지 번호
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Main2Activity.nPrevPage = position; //현재 선택한 페이지 번호
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Picks the start page by flag priority. isTabMove goes to the first page,
        // isMoveBackground to nPrevPage and isAreaDataChange to the last page; otherwise the first
        // page is used. Only the flag that matched is reset. For example, with four areas and
        // isAreaDataChange set, the pager scrolls to item 3.
        if( Main2Activity.isTabMove == true ){ //0번째로 이동
            viewPager.setCurrentItem(0, true);
            Main2Activity.isTabMove = false;

        }else if( Main2Activity.isMoveBackground == true ){ //멈춘 위치로 이동
            viewPager.setCurrentItem(Main2Activity.nPrevPage, true);
            Main2Activity.isMoveBackground = false;

        }else if( Main2Activity.isAreaDataChange == true ){ //지역 데이타 추가
            viewPager.setCurrentItem(listMiseArea.size()-1, true);
            Main2Activity.isAreaDataChange = false;

            clearData();

        }else{ //default 0번째로 이동
            clearData();

            viewPager.setCurrentItem(0, true);
        }

    }

    private void clearData(){
    }

    @Override
    public void goShare() {

    }
}
