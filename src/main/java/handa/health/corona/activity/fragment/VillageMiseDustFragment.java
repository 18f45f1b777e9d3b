/*
 * Shows one ViewPager page with the current air quality, the current weather and a three-day dust
 * forecast for one area, chosen by position from a list of MiseAreaData. Showing the page, a retry
 * or a swipe calls initLoad, which goes through loadData. loadData either replays the response
 * cached in AppData for this position through httpCacheHandler, or asks API.get_weather, whose
 * reply arrives in httpHandler. Both handlers fill the same widgets the same way, but only
 * httpHandler stores the reply and saves a fetch time that isCheckMiseCalUpdate later reads to
 * reuse the cache for twenty minutes. Position 0 is the current-location page: its swipe refresh
 * first turns GPS coordinates into an address kept in AppData slot 0.
 */
package handa.health.corona.activity.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import handa.health.corona.R;
import handa.health.corona.data.AppData;
import handa.health.corona.data.DayWeatherData;
import handa.health.corona.data.MiseAreaData;
import handa.health.corona.data.PmNew;
import handa.health.corona.data.WeatherData;
import handa.health.corona.data.WeatherResponse;
import handa.health.corona.dialog.InfoWhoDialog;
import handa.health.corona.dialog.MiseInfoAlertDialog;
import handa.health.corona.module.API;
import handa.health.corona.util.Constant;
import handa.health.corona.util.GetAddressConvertTask;
import handa.health.corona.util.GetAddressTask;
import handa.health.corona.util.GpsInfo;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.Util;
import handa.health.corona.util.WeatherInfoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import static handa.health.corona.util.Util.updatePad;
import static handa.health.corona.util.Util.updatePad4;
import static handa.health.corona.util.WeatherInfoUtil.getCoValueColor;
import static handa.health.corona.util.WeatherInfoUtil.getCoValueResource;
import static handa.health.corona.util.WeatherInfoUtil.getCoValueValue;
import static handa.health.corona.util.WeatherInfoUtil.getFineParticulateMatterGrade;
import static handa.health.corona.util.WeatherInfoUtil.getMiseDustMsg;
import static handa.health.corona.util.WeatherInfoUtil.getMiseDustPm10Color;
import static handa.health.corona.util.WeatherInfoUtil.getMiseDustPm10Resource;
import static handa.health.corona.util.WeatherInfoUtil.getMiseDustPm25Color;
import static handa.health.corona.util.WeatherInfoUtil.getMiseDustPm25Resource;
import static handa.health.corona.util.WeatherInfoUtil.getMiseDustResource;
import static handa.health.corona.util.WeatherInfoUtil.getNo2ValueColor;
import static handa.health.corona.util.WeatherInfoUtil.getNo2ValueResource;
import static handa.health.corona.util.WeatherInfoUtil.getNo2ValueValue;
import static handa.health.corona.util.WeatherInfoUtil.getO3ValueColor;
import static handa.health.corona.util.WeatherInfoUtil.getO3ValueResource;
import static handa.health.corona.util.WeatherInfoUtil.getO3ValueValue;
import static handa.health.corona.util.WeatherInfoUtil.getParticulateMatterGrade;
import static handa.health.corona.util.WeatherInfoUtil.getSo2Value;
import static handa.health.corona.util.WeatherInfoUtil.getSo2ValueColor;
import static handa.health.corona.util.WeatherInfoUtil.getSo2ValueResource;
import static handa.health.corona.util.WeatherInfoUtil.getWEatherForcast;
import static handa.health.corona.util.WeatherInfoUtil.getWEatherForcastColor;
import static handa.health.corona.util.WeatherInfoUtil.getWEatherForcastResource;

public class VillageMiseDustFragment extends BaseRootFragment {
    /**
     * Root view, inflated once and then kept. Later onCreateView calls return it without running
     * the lookups in initView again.
     */
    private View view;
    /**
     * Static, so every instance shares the context given to the most recent newInstance call. It
     * is used for string and colour lookups, network checks and preference reads throughout the
     * page.
     */
    private static Context ctx;
    /**
     * Areas for all pages, read back from the arguments in onCreate. Its size sets how many
     * indicator dots show and which AppData slots isCheckMiseUpdate scans.
     */
    private ArrayList<MiseAreaData> listVillageMiseDust;

    private ImageView ivIndicator01, ivIndicator02, ivIndicator03, ivIndicator04, ivIndicator05, ivIndicator06;
    /**
     * Six page dots in order. initIndicator indexes it by list position and by nPosition, so both
     * must stay below six.
     */
    private ImageView[] ivIndicators;
    private ImageView ivCurentAreaIcon1, ivCurentAreaIcon2;
    private TextView tvAreaInfo, tvUpdateDate;
    private ImageView ivWeather;
    private ImageView ivDefaultMiseStatus;
    private TextView tvWeather;
    private TextView tvDefaultMiseStatus, tvWeatherMsg;
    /**
     * Loading overlay. It is hidden at setup, before a visible-page load and at the end of every
     * handler run.
     */
    private RelativeLayout rlyWeatherLoading;
    /**
     * Main weather block. It stays INVISIBLE, keeping its layout space, until a load is started or
     * a handler finishes.
     */
    private LinearLayout llayoutForWeatherGroup, llayoutForDay1;

    private RelativeLayout btnMiseInfo;

    private ImageView ivMiseStatus1;
    private TextView tvMiseStatus1, tvMiseInfo1;
    private LinearLayout btnMiseMenu01;

    private ImageView ivMiseStatus2;
    private TextView tvMiseStatus2, tvMiseInfo2;
    private LinearLayout btnMiseMenu02;

    private ImageView ivMiseStatus3;
    private TextView tvMiseStatus3, tvMiseInfo3;
    private LinearLayout btnMiseMenu03;

    private ImageView ivMiseStatus4;
    private TextView tvMiseStatus4, tvMiseInfo4;
    private LinearLayout btnMiseMenu04;

    private ImageView ivMiseStatus5;
    private TextView tvMiseStatus5, tvMiseInfo5;
    private LinearLayout btnMiseMenu05;

    private ImageView ivMiseStatus6;
    private TextView tvMiseStatus6, tvMiseInfo6;
    private LinearLayout btnMiseMenu06;

    private TextView tvDay01, tvDay02, tvDay03;
    private TextView tvDay01MiseDustPm10, tvDay02MiseDustPm10, tvDay03MiseDustPm10;
    private ImageView ivDay01MiseStatus1, ivDay02MiseStatus1, ivDay03MiseStatus1;
    private TextView tvDay01MiseDustPm25, tvDay02MiseDustPm25, tvDay03MiseDustPm25;
    private ImageView ivDay01MiseStatus2, ivDay02MiseStatus2, ivDay03MiseStatus2;

    /**
     * Paired rows for each forecast day. A day's pair is hidden together with that day's forecast
     * block when the day has no data.
     */
    private LinearLayout l1Day1, l1Day2, l1Day3;
    private LinearLayout l2Day1, l2Day2, l2Day3;

    /**
     * Placeholder labels shown in place of a day's forecast rows when that day has no data.
     */
    private TextView tvForcastMiseNotData1, tvForcastMiseNotData2, tvForcastMiseNotData3;
    private TextView tvForcastTotalNotData1, tvForcastTotalNotData2, tvForcastTotalNotData3;

    private ConstraintLayout c1Day01, c1Day02, c1Day03;

    private ImageView ivDay01Weather1, ivDay02Weather1, ivDay03Weather1;
    private TextView tvDay01Weather1, tvDay02Weather1, tvDay03Weather1;
    private ImageView ivDay01Weather2, ivDay02Weather2, ivDay03Weather2;
    private TextView tvDay01Weather2, tvDay02Weather2, tvDay03Weather2;
    private LinearLayout llayoutForDay01WeatherForcast, llayoutForDay02WeatherForcast, llayoutForDay03WeatherForcast;

    private LinearLayout l1Day1Weather, l2Day1Weather, l1Day2Weather, l2Day2Weather, l1Day3Weather, l2Day3Weather;

    private TextView tvForcastWeatherNotData1, tvForcastWeatherNotData2, tvForcastWeatherNotData3;


    /**
     * Scrollable content pane. Every load outcome shows it or llayoutForNoData, setting one
     * VISIBLE and the other GONE.
     */
    private NestedScrollView llayoutForContentGroup;
    private Button btnRefresh;
    private LinearLayout llayoutForNoData;

    /**
     * Index of this page in listVillageMiseDust. It is also the AppData response slot and the
     * suffix of the saved fetch-time key.
     */
    private int nPosition = 0;
    /**
     * Set when a load was asked for while no area data was present. onResume then runs initLoad
     * once and clears the flag.
     */
    private boolean isLoadOnResume = false;

    private class DayWeatherForecast {
        String informCode;
        int informGrade_num;
    }

    private LinearLayout llayoutForAD;

    private SwipeRefreshLayout contentSwipeLayout;
    /**
     * Created anew on each current-location refresh in getDefaultRefreshLocal.
     */
    private GpsInfo gpsInfo;

    /**
     * Stores the position and the list in the argument bundle, which onCreate reads back. The list
     * is stored as Serializable, so its elements must be Serializable when the bundle is written
     * out. The context goes to the static ctx field, not into the bundle.
     */
    public static VillageMiseDustFragment newInstance(Context context, int position, ArrayList<MiseAreaData> listVillageMiseDust) {
        ctx = context;
        VillageMiseDustFragment villageMiseDustFragment = new VillageMiseDustFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        arguments.putSerializable("list",listVillageMiseDust);
        villageMiseDustFragment.setArguments(arguments);
        return villageMiseDustFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used without a null check, so the fragment must be built through
        // newInstance.
        Bundle bundle = getArguments();
        nPosition = bundle.getInt("position");
        // The cast is unchecked. The bundle must hold an ArrayList of MiseAreaData under "list".
        listVillageMiseDust = (ArrayList<MiseAreaData>) bundle.getSerializable("list");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps widgets and their text when the view hierarchy is asked for again. Only the first
        // call inflates and looks up the views.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_viewpager_mise, container, false);
            initView(view);
        }
        // Listeners and dot state are applied again on every call, even when the view is reused.
        // initIndicator needs a non-null list at this point.
        initController();
        initIndicator();

        return view;
    }

    private void initView(View view) {
        // The array is built from fields that are still null, and each slot is then overwritten
        // with its looked-up view. The array holds the real widgets, and the separate ivIndicator
        // fields get their own lookups further down.
        ivIndicators = new ImageView[]{ivIndicator01, ivIndicator02, ivIndicator03, ivIndicator04, ivIndicator05, ivIndicator06};
        ivIndicators[0] = view.findViewById(R.id.ivIndicator01);
        ivIndicators[1] = view.findViewById(R.id.ivIndicator02);
        ivIndicators[2] = view.findViewById(R.id.ivIndicator03);
        ivIndicators[3] = view.findViewById(R.id.ivIndicator04);
        ivIndicators[4] = view.findViewById(R.id.ivIndicator05);
        ivIndicators[5] = view.findViewById(R.id.ivIndicator06);


        llayoutForDay1 = view.findViewById(R.id.llayoutForDay1);

        rlyWeatherLoading = view.findViewById(R.id.rlyWeatherLoading);


        // Two area icons. loadData shows the first on the current-location page (position 0) and
        // the second on saved-area pages.
        ivCurentAreaIcon1 = view.findViewById(R.id.ivCurentAreaIcon1);
        ivCurentAreaIcon2 = view.findViewById(R.id.ivCurentAreaIcon2);

        // Area label and measurement-time text. loadData fills the label and the handlers fill the
        // time.
        tvAreaInfo = view.findViewById(R.id.tvAreaInfo);
        tvUpdateDate = view.findViewById(R.id.tvUpdateDate);

        ivWeather = view.findViewById(R.id.ivWeather);
        tvWeather = view.findViewById(R.id.tvWeather);

        ivDefaultMiseStatus = view.findViewById(R.id.ivDefaultMiseStatus);
        tvDefaultMiseStatus = view.findViewById(R.id.tvDefaultMiseStatus);
        tvWeatherMsg = view.findViewById(R.id.tvWeatherMsg);

        ivIndicator01 = view.findViewById(R.id.ivIndicator01);
        ivIndicator02 = view.findViewById(R.id.ivIndicator02);
        ivIndicator03 = view.findViewById(R.id.ivIndicator03);
        ivIndicator04 = view.findViewById(R.id.ivIndicator04);
        ivIndicator05 = view.findViewById(R.id.ivIndicator05);
        ivIndicator06 = view.findViewById(R.id.ivIndicator06);

        llayoutForWeatherGroup = view.findViewById(R.id.llayoutForWeatherGroup);

        btnMiseInfo = view.findViewById(R.id.btnMiseInfo);

        llayoutForAD = view.findViewById(R.id.llayoutForAD);

        ivMiseStatus1 = view.findViewById(R.id.ivMiseStatus1);
        tvMiseStatus1 = view.findViewById(R.id.tvMiseStatus1);
        tvMiseInfo1 = view.findViewById(R.id.tvMiseInfo1);
        btnMiseMenu01 = view.findViewById(R.id.btnMiseMenu01);

        ivMiseStatus2 = view.findViewById(R.id.ivMiseStatus2);
        tvMiseStatus2 = view.findViewById(R.id.tvMiseStatus2);
        tvMiseInfo2 = view.findViewById(R.id.tvMiseInfo2);
        btnMiseMenu02 = view.findViewById(R.id.btnMiseMenu02);

        ivMiseStatus3 = view.findViewById(R.id.ivMiseStatus3);
        tvMiseStatus3 = view.findViewById(R.id.tvMiseStatus3);
        tvMiseInfo3 = view.findViewById(R.id.tvMiseInfo3);
        btnMiseMenu03 = view.findViewById(R.id.btnMiseMenu03);

        ivMiseStatus4 = view.findViewById(R.id.ivMiseStatus4);
        tvMiseStatus4 = view.findViewById(R.id.tvMiseStatus4);
        tvMiseInfo4 = view.findViewById(R.id.tvMiseInfo4);
        btnMiseMenu04 = view.findViewById(R.id.btnMiseMenu04);

        ivMiseStatus5 = view.findViewById(R.id.ivMiseStatus5);
        tvMiseStatus5 = view.findViewById(R.id.tvMiseStatus5);
        tvMiseInfo5 = view.findViewById(R.id.tvMiseInfo5);
        btnMiseMenu05 = view.findViewById(R.id.btnMiseMenu05);

        ivMiseStatus6 = view.findViewById(R.id.ivMiseStatus6);
        tvMiseStatus6 = view.findViewById(R.id.tvMiseStatus6);
        tvMiseInfo6 = view.findViewById(R.id.tvMiseInfo6);
        btnMiseMenu06 = view.findViewById(R.id.btnMiseMenu06);

        tvDay01 = view.findViewById(R.id.tvDay01);
        tvForcastTotalNotData1 = view.findViewById(R.id.tvForcastTotalNotData1);
        tvDay01MiseDustPm10 = view.findViewById(R.id.tvDay01MiseDustPm10);
        ivDay01MiseStatus1 = view.findViewById(R.id.ivDay01MiseStatus1);
        l1Day1 = view.findViewById(R.id.l1Day1);
        tvDay01MiseDustPm25 = view.findViewById(R.id.tvDay01MiseDustPm25);
        ivDay01MiseStatus2 = view.findViewById(R.id.ivDay01MiseStatus2);
        l2Day1 = view.findViewById(R.id.l2Day1);
        tvForcastMiseNotData1 = view.findViewById(R.id.tvForcastMiseNotData1);
        c1Day01 = view.findViewById(R.id.c1Day01);


        ivDay01Weather1 = view.findViewById(R.id.ivDay01Weather1);
        tvDay01Weather1 = view.findViewById(R.id.tvDay01Weather1);
        ivDay01Weather2 = view.findViewById(R.id.ivDay01Weather2);
        tvDay01Weather2 = view.findViewById(R.id.tvDay01Weather2);
        tvForcastWeatherNotData1 = view.findViewById(R.id.tvForcastWeatherNotData1);

        tvDay02 = view.findViewById(R.id.tvDay02);
        tvForcastTotalNotData2 = view.findViewById(R.id.tvForcastTotalNotData2);

        tvDay02MiseDustPm10 = view.findViewById(R.id.tvDay02MiseDustPm10);
        ivDay02MiseStatus1 = view.findViewById(R.id.ivDay02MiseStatus1);
        l1Day2 = view.findViewById(R.id.l1Day2);
        tvDay02MiseDustPm25 = view.findViewById(R.id.tvDay02MiseDustPm25);
        ivDay02MiseStatus2 = view.findViewById(R.id.ivDay02MiseStatus2);
        l2Day2 = view.findViewById(R.id.l2Day2);
        tvForcastMiseNotData2 = view.findViewById(R.id.tvForcastMiseNotData2);
        c1Day02 = view.findViewById(R.id.c1Day02);


        ivDay02Weather1 = view.findViewById(R.id.ivDay02Weather1);
        tvDay02Weather1 = view.findViewById(R.id.tvDay02Weather1);
        ivDay02Weather2 = view.findViewById(R.id.ivDay02Weather2);
        tvDay02Weather2 = view.findViewById(R.id.tvDay02Weather2);
        tvForcastWeatherNotData2 = view.findViewById(R.id.tvForcastWeatherNotData2);

        tvDay03 = view.findViewById(R.id.tvDay03);
        tvForcastTotalNotData3 = view.findViewById(R.id.tvForcastTotalNotData3);
        tvDay03MiseDustPm10 = view.findViewById(R.id.tvDay03MiseDustPm10);
        ivDay03MiseStatus1 = view.findViewById(R.id.ivDay03MiseStatus1);
        l1Day3 = view.findViewById(R.id.l1Day3);
        tvDay03MiseDustPm25 = view.findViewById(R.id.tvDay03MiseDustPm25);
        ivDay03MiseStatus2 = view.findViewById(R.id.ivDay03MiseStatus2);
        l2Day3 = view.findViewById(R.id.l2Day3);
        tvForcastMiseNotData3 = view.findViewById(R.id.tvForcastMiseNotData3);
        c1Day03 = view.findViewById(R.id.c1Day03);

        ivDay03Weather1 = view.findViewById(R.id.ivDay03Weather1);
        tvDay03Weather1 = view.findViewById(R.id.tvDay03Weather1);
        ivDay03Weather2 = view.findViewById(R.id.ivDay03Weather2);
        tvDay03Weather2 = view.findViewById(R.id.tvDay03Weather2);
        tvForcastWeatherNotData3 = view.findViewById(R.id.tvForcastWeatherNotData3);

        llayoutForContentGroup = view.findViewById(R.id.llayoutForContentGroup);
        btnRefresh = view.findViewById(R.id.btnRefresh);
        llayoutForNoData = view.findViewById(R.id.llayoutForNoData);


        // Swipe container. Its refresh listener is set in initLoad, not here, so swiping does
        // nothing until a load has run with area data.
        contentSwipeLayout = view.findViewById(R.id.contentSwipeLayout);

        llayoutForDay01WeatherForcast = view.findViewById(R.id.llayoutForDay01WeatherForcast);
        llayoutForDay02WeatherForcast = view.findViewById(R.id.llayoutForDay02WeatherForcast);
        llayoutForDay03WeatherForcast = view.findViewById(R.id.llayoutForDay03WeatherForcast);

        l1Day1Weather = view.findViewById(R.id.l1Day1Weather);
        l2Day1Weather = view.findViewById(R.id.l2Day1Weather);
        l1Day2Weather = view.findViewById(R.id.l1Day2Weather);
        l2Day2Weather = view.findViewById(R.id.l2Day2Weather);
        l1Day3Weather = view.findViewById(R.id.l1Day3Weather);
        l2Day3Weather = view.findViewById(R.id.l2Day3Weather);
    }

    /**
     * Starts with every dot hidden and the loading overlay hidden, then wires the info and retry
     * buttons. initIndicator shows the dots right after this in onCreateView.
     */
    private void initController() {
        for (int i = 0; i < ivIndicators.length; i++) {
            ivIndicators[i].setVisibility(View.GONE);
        }
        rlyWeatherLoading.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the block's space until a load shows it.
        llayoutForWeatherGroup.setVisibility(View.INVISIBLE);


        // The info button opens InfoWhoDialog over the current activity.
        btnMiseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InfoWhoDialog(getActivity()).show();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry: without a network only the no-data pane shows. With a network the page
                // reloads at once when area data exists; otherwise the load is put off to the next
                // onResume.
                if (!Util.isNetworkStat(ctx)) {
                    llayoutForNoData.setVisibility(View.VISIBLE);
                    llayoutForContentGroup.setVisibility(View.GONE);
                } else {
                    llayoutForNoData.setVisibility(View.GONE);
                    llayoutForContentGroup.setVisibility(View.VISIBLE);

                    if (listVillageMiseDust != null && listVillageMiseDust.size() > 0) {
                        // The overlay is hidden and the weather block shown before loading,
                        // because initLoad does not change either of them.
                        rlyWeatherLoading.setVisibility(View.GONE);
                        llayoutForWeatherGroup.setVisibility(View.VISIBLE);
                        initLoad();
                    } else {
                        isLoadOnResume = true;
                    }
                }
            }
        });

    }

    /**
     * Hides all six dots, shows one per list entry, then marks this page's dot through
     * showIndicator. The list must be non-null with at most six entries, and nPosition must be
     * below six, or the array access fails.
     */
    private void initIndicator() {
        for (int i = 0; i < ivIndicators.length; i++) {
            ivIndicators[i].setVisibility(View.GONE);
        }

        // With a list of three, dots 0 to 2 show. This page's dot gets the off drawable inside the
        // loop and the on drawable right after it, so only that dot ends up marked.
        for (int i = 0; i < listVillageMiseDust.size(); i++) {
            ivIndicators[i].setVisibility(View.VISIBLE);
            ivIndicators[nPosition].setBackgroundResource(R.drawable.ic_indicator_off);
        }

        showIndicator();
    }

    private void showIndicator() {
        // Marks this page's dot as the current one with the on drawable.
        ivIndicators[nPosition].setBackgroundResource(R.drawable.ic_indicator_on);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs a load put off by setUserVisibleHint or by the retry button. The flag is cleared so
        // each request loads only once.
        if (isLoadOnResume) {
            initLoad();
            isLoadOnResume = false;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible does any work; being hidden changes nothing. With area data it
        // shows the weather block and loads at once; otherwise the load waits for onResume.
        if (isVisibleToUser) {
            if (listVillageMiseDust != null && listVillageMiseDust.size() > 0) {
                rlyWeatherLoading.setVisibility(View.GONE);
                llayoutForWeatherGroup.setVisibility(View.VISIBLE);
                initLoad();
            } else {
                isLoadOnResume = true;
            }
        }
    }

    private void initLoad() {
        // The network is checked first. Without it only the no-data pane shows and nothing is
        // fetched.
        if (!Util.isNetworkStat(ctx)) {
            llayoutForNoData.setVisibility(View.VISIBLE);
            llayoutForContentGroup.setVisibility(View.GONE);
        } else {
            llayoutForNoData.setVisibility(View.GONE);
            llayoutForContentGroup.setVisibility(View.VISIBLE);
            // An empty or null list leaves the content pane visible but blank, and no request is
            // made.
            if (listVillageMiseDust != null && listVillageMiseDust.size() > 0) {
                initIndicator();
                // nPosition must be a valid index into the list. The area picked here is captured
                // by the swipe listener below.
                MiseAreaData od = listVillageMiseDust.get(nPosition);
                // The listener is replaced on each initLoad, so a swipe always uses the area
                // picked by the latest load.
                contentSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (!Util.isNetworkStat(ctx)) {
                            llayoutForNoData.setVisibility(View.VISIBLE);
                            llayoutForContentGroup.setVisibility(View.GONE);
                        } else {
                            // Page 0 finds the device location again before loading. Other pages
                            // clear their cached response so that loadData goes past the cache to
                            // the API.
                            if (nPosition == 0) {
                                getDefaultRefreshLocal();
                            } else {
                                AppData.getInstance().setWeatherResponse(null, nPosition);
                                llayoutForNoData.setVisibility(View.GONE);
                                llayoutForContentGroup.setVisibility(View.VISIBLE);
                                loadData(od, nPosition, false);
                            }
                        }

                        // Stops the swipe spinner after a fixed 500 ms, whether or not the fetch
                        // has finished. No other code here calls setRefreshing(false).
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentSwipeLayout.setRefreshing(false);
                            }
                        }, 500);
                    }
                });

                // The first load passes true for the loading flag. Swipe refreshes pass false.
                loadData(od, nPosition, true);
            }
        }
    }


    private MiseAreaData defaultArea(MiseAreaData miseAreaData) {
        // Fills the given area from the full address text in AppData slot 0, splitting on single
        // spaces, and copies slot 0's coordinates. It changes and returns the object passed in.
        String addr0 = AppData.getInstance().getStrLocale2(0);
        miseAreaData.setIdx(0);
        if (addr0 != null) {
            // Text with no space leaves the area names as they were and updates only the
            // coordinates. A split into more than three parts also sets no names.
            if (addr0.indexOf(" ") != -1) {
                String address[] = addr0.split(" ");
                if (address.length == 1) {
                    miseAreaData.setArea1(address[0]);
                    miseAreaData.setTotal_area(address[0]);
                } else if (address.length == 2) {
                    miseAreaData.setArea1(address[0]);
                    miseAreaData.setArea2(address[1]);

                    miseAreaData.setTotal_area(address[0] + " " + address[1]);
                } else if (address.length == 3) {
                    miseAreaData.setArea1(address[0]);
                    miseAreaData.setArea2(address[1]);
                    miseAreaData.setArea3(address[2]);

                    miseAreaData.setTotal_area(address[1] + " " + address[2]);
                }
            }
            // The coordinates come from slot 0 whether or not the split matched one of the cases
            // above.
            miseAreaData.setLat(AppData.getInstance().getlLat(0));
            miseAreaData.setLng(AppData.getInstance().getlLng(0));
        } else {
            // With no address stored, a fixed fallback area is filled in. The coordinates still
            // come from slot 0.
            miseAreaData.setArea1("서울");
            miseAreaData.setArea2("중구");
            miseAreaData.setArea3("을지로동");
            miseAreaData.setTotal_area("중구 을지로동");

            miseAreaData.setLat(AppData.getInstance().getlLat(0));
            miseAreaData.setLng(AppData.getInstance().getlLng(0));
        }
        return miseAreaData;
    }

    public void getDefaultRefreshLocal() {
        // Refreshes page 0 from the device location. With permission and a fix, the coordinates go
        // through GetAddressTask; the resulting address and coordinates are stored in AppData slot
        // 0 and the page loads. Most failure paths call getDefaultNoDataGps and then load the
        // stored or fallback area.
        gpsInfo = new GpsInfo(getActivity());
        // This page's area object. defaultArea fills it in place before each load from this
        // method.
        MiseAreaData od = listVillageMiseDust.get(nPosition);
        String[] perms =
                {
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                };

        // Both location permissions are needed. Without them, getDefaultNoDataGps only repairs the
        // stored slot-0 values and no load is started.
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            Log.d("trace", "hasPermissions");
            if (gpsInfo != null) {
                gpsInfo.getLocation();
                // When isGetLocation is false there is no fix, and the last stored area is loaded
                // instead.
                if (gpsInfo.isGetLocation()) {
                    gpsInfo.getLocation();
                    double lat = gpsInfo.getLatitude();
                    double lng = gpsInfo.getLongitude();

                    // The lookup runs asynchronously once execute is called below. Its result
                    // comes back through onFinish, which decides between the looked-up address and
                    // the fallback.
                    GetAddressTask getAddressTask = new GetAddressTask(getActivity(), 0, lat, lng);
                    getAddressTask.setAdapterListener(new GetAddressTask.TaskListener() {
                        @Override
                        public void onFinish(boolean isError, String[] _address) {
                            if (isError) {
                                // Lookup error: slot 0 is repaired and the page loads from the
                                // stored or fallback address.
                                getDefaultNoDataGps();
                                loadVillageData(defaultArea(od));
                            } else {
                                // The address array is only examined when isError is false.
                                // Entries 0 and 1 must be non-null, not the text "null", and
                                // non-empty before the address is trusted. Otherwise the fallback
                                // location is used.
                                if (_address != null && _address.length > 0) {
                                    try {
                                        // Entry 1 is read without a length check. A one-element
                                        // array throws here and goes to the catch below.
                                        if ((_address[0] == null || _address[0].equals("null") || _address[0].length() <= 0) ||
                                                (_address[1] == null || _address[1].equals("null") || _address[1].length() <= 0)) {
                                            getDefaultNoDataGps();
                                            loadVillageData(defaultArea(od));
                                        } else {
                                            Log.e("handa_log11", "주소 : " + _address[1] + " " + _address[2]);

                                            // Slot 0 keeps two forms of the address: the
                                            // three-part text that defaultArea splits into area
                                            // names, and a two-part form. Entry 2 must exist, or
                                            // the catch runs. The new coordinates replace the
                                            // stored ones so that defaultArea copies them next.
                                            AppData.getInstance().setStrLocale2(_address[0] + " " + _address[1] + " " + _address[2], 0);
                                            AppData.getInstance().setStrLocale(_address[0] + " " + _address[1], 0);
                                            AppData.getInstance().setlLat(lat, 0);
                                            AppData.getInstance().setlLng(lng, 0);

                                            loadVillageData(defaultArea(od));
                                        }
                                    } catch (Throwable e) {
                                        // This branch repairs the stored slot-0 values and prints
                                        // the error; it does not call loadVillageData.
                                        getDefaultNoDataGps();
                                        e.printStackTrace();
                                    }
                                } else {
                                    getDefaultNoDataGps();
                                    loadVillageData(defaultArea(od));
                                }
                            }
                        }
                    });
                    // Starts the lookup. Nothing further in this method runs after it, and the
                    // load happens only inside onFinish.
                    getAddressTask.execute();
                } else {
                    getDefaultNoDataGps();
                    loadVillageData(defaultArea(od));
                }
            }
        } else {
            getDefaultNoDataGps();
        }
    }

    /**
     * Clears the cached response for this position so that loadData cannot take the cache path and
     * must call the API, with the loading dialog turned off.
     */
    private void loadVillageData(MiseAreaData od) {
        AppData.getInstance().setWeatherResponse(null, nPosition);

        llayoutForNoData.setVisibility(View.GONE);
        llayoutForContentGroup.setVisibility(View.VISIBLE);
        loadData(od, nPosition, false);
    }


    private void getDefaultNoDataGps() {
        // Makes sure AppData slot 0 holds an address. If none is stored, it writes a fixed
        // fallback address with the Constant.Default_Area coordinates.
        String addr0 = AppData.getInstance().getStrLocale2(0);
        double lat = AppData.getInstance().getlLat(0);
        double lng = AppData.getInstance().getlLng(0);

        // An empty string counts as missing, the same as null.
        if (addr0 == null || addr0.length() <= 0) {
            AppData.getInstance().setStrLocale2("서울특별시 중구 을지로동",0);
            lat = Constant.Default_Area.lat;
            lng = Constant.Default_Area.lng;
        }
        // The coordinates are written back even when unchanged, so both slot-0 values are always
        // set together.
        AppData.getInstance().setlLat(lat,0);
        AppData.getInstance().setlLng(lng,0);
    }

    private void loadData(MiseAreaData od, int nPosition, boolean isLoading) {
        // Shows the area name and the matching icon, then chooses between the cached response and
        // a new request. Both icons are hidden first so that only the branch below turns one on.
        ivCurentAreaIcon1.setVisibility(View.GONE);
        ivCurentAreaIcon2.setVisibility(View.GONE);
        if (od != null) {
            llayoutForNoData.setVisibility(View.GONE);
            llayoutForContentGroup.setVisibility(View.VISIBLE);
            // Both branches build the label the same way: area2 and area3 when area3 exists, else
            // area1 and area2, else area1 alone. For names A, B, C the label is "B C". The
            // branches differ only in which icon is shown.
            if (nPosition == 0) {
                if (od.getArea3() != null) {
                    tvAreaInfo.setText(od.getArea2() + " " + od.getArea3());
                } else {
                    if (od.getArea2() != null) {
                        tvAreaInfo.setText(od.getArea1() + " " + od.getArea2());
                    } else {
                        tvAreaInfo.setText(od.getArea1());
                    }
                }
                ivCurentAreaIcon1.setVisibility(View.VISIBLE);
                ivCurentAreaIcon2.setVisibility(View.GONE);
            } else {

                if (od.getArea3() != null) {
                    tvAreaInfo.setText(od.getArea2() + " " + od.getArea3());
                } else {
                    if (od.getArea2() != null) {
                        tvAreaInfo.setText(od.getArea1() + " " + od.getArea2());
                    } else {
                        tvAreaInfo.setText(od.getArea1());
                    }

                }
                ivCurentAreaIcon1.setVisibility(View.GONE);
                ivCurentAreaIcon2.setVisibility(View.VISIBLE);
            }

            // The cache is replayed only when this position has a stored response, no other page
            // holds a later pm_new hour, and less than twenty minutes have passed since this
            // page's last fetch. Every other case calls loadWeatherData.
            if (AppData.getInstance().getWeatherResponse(nPosition) != null) {
                if (!isCheckMiseUpdate()) {
                    if (!isCheckMiseCalUpdate()) {
                        // sendEmptyMessage queues the render on the handler's looper instead of
                        // running it inline.
                        httpCacheHandler.sendEmptyMessage(0);
                    } else {
                        loadWeatherData(od, od.getArea1(), od.getArea2(), od.getArea3(), isLoading);
                    }
                } else {
                    loadWeatherData(od, od.getArea1(), od.getArea2(), od.getArea3(), isLoading);
                }
            } else {
                loadWeatherData(od, od.getArea1(), od.getArea2(), od.getArea3(), isLoading);
            }
        } else {
            // A null area shows only the no-data pane and makes no request.
            llayoutForNoData.setVisibility(View.VISIBLE);
            llayoutForContentGroup.setVisibility(View.GONE);
        }
    }


    /**
     * Returns true when any cached page in AppData carries a later pm_new hour than this page.
     * This makes a stale page refetch once another page has newer data. For example, if this page
     * has hour "9" and another has "10", the result is true. The caller has already checked that
     * this page's own response is non-null. A pair whose hours are missing or not numeric is
     * skipped.
     */
    private boolean isCheckMiseUpdate(){
        boolean isChecker = false;

        // Scans every page slot, including this one. Slots with no response yet are passed over by
        // the null test.
        for(int i =0; i < listVillageMiseDust.size(); i++) {
            if(AppData.getInstance().getWeatherResponse(i) != null) {
                try {
                    // Comparing this page with itself never sets the flag, because equal hours are
                    // not greater.
                    int _update_time_1 = Integer.valueOf(AppData.getInstance().getWeatherResponse(i).getPm_new().getHour());
                    int _update_time_2 = Integer.valueOf(AppData.getInstance().getWeatherResponse(nPosition).getPm_new().getHour());
                    if(_update_time_1 > _update_time_2) {
                        isChecker = true;
                        break;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return isChecker;
    }

    private boolean isCheckMiseCalUpdate() {
        // Returns true, meaning fetch again, unless a time saved by setMiseUpdateTime for this
        // position is less than twenty minutes old. The saved text has the form year-month-day
        // hour:minute with a zero-based month, which Calendar.set takes as it is.
        String update_temp = SharedPreference.getSharedPreference(getActivity(), "update_weather_time2_" + nPosition);
        boolean isUpdate = true;
        if (update_temp != null && update_temp.length() > 0) {
            // Text without a space, a dash or a colon keeps the default of true, so a malformed
            // entry leads to a new fetch.
            if (update_temp.indexOf(" ") != -1) {
                String date_temp[] = update_temp.split(" ");
                String date[] = null;
                String time[] = null;
                if (date_temp[0].indexOf("-") != -1) {
                    date = date_temp[0].split("-");
                }
                if (date_temp[1].indexOf(":") != -1) {
                    time = date_temp[1].split(":");
                }

                if (date != null && time != null) {
                    //현재 날짜와 시간
                    Calendar update_date = Calendar.getInstance();

                    //갱신해야하는 날짜와 시간
                    Calendar cal_recently = Calendar.getInstance();
                    // Clearing to the epoch first zeroes the seconds and milliseconds that set
                    // does not touch, so the limit falls exactly on the minute.
                    cal_recently.setTimeInMillis(0);
                    cal_recently.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2])
                            , Integer.valueOf(time[0]), Integer.valueOf(time[1]));
                    // Worked case: a saved time of 9:40 gives a limit of 10:00. At 9:55 the
                    // current time is before the limit and the result is false (use the cache); at
                    // 10:05 it is true.
                    cal_recently.add(Calendar.MINUTE, 20);

                    if (update_date.before(cal_recently)) {
                        LogUtil.e("update : 현재 시간이 저장된 시간보다 이전");
                        isUpdate = false;
                    } else {
                        isUpdate = true;
                    }
                }
            }
        } else {
            // No saved time, as on the first use of a position, means fetch.
            isUpdate = true;
        }
        return isUpdate;
    }


    private void loadWeatherData(MiseAreaData od, String prevAddress, String curAddress, String area3, boolean isLoading) {
        // Requests data for the area from API.get_weather, passing httpHandler in both handler
        // arguments so the reply is drawn there. When both stored coordinates are zero or below,
        // coordinates are first looked up from the names joined with spaces, using
        // GetAddressConvertTask.
        LogUtil.d("loadWeatherData :");
        if (od.getLat() <= 0 && od.getLng() <= 0) {
            // The three names are joined with single spaces. A null name shows up in the query as
            // the text "null".
            GetAddressConvertTask addressConvertTask = new GetAddressConvertTask(getActivity(), prevAddress + " " + curAddress + " " + area3);
            addressConvertTask.setAdapterListener(new GetAddressConvertTask.TaskListener() {
                @Override
                public void onFinish(boolean isSuccess, Double[] _location) {
                    // isSuccess is not consulted. Both entries of _location are turned into text
                    // and sent as the coordinates.
                    LogUtil.i("handa_logs", " lat : " + _location[0] + "lot :" + _location[1] + "m_" + isLoading);
                    API.get_weather(ctx, httpHandler, httpHandler,  prevAddress,  curAddress,  area3, _location[0] + "", _location[1] + "", isLoading);
                }
            });
            addressConvertTask.execute();
        } else {
            LogUtil.i("handa_logs", " lat : " + od.getLat() + "lot :" + od.getLng() + "m_" + isLoading);
            // The stored coordinates go to the API as decimal strings built by concatenation.
            API.get_weather(ctx, httpHandler, httpHandler,  prevAddress,  curAddress,  area3, od.getLat() + "", od.getLng() + "", isLoading);
        }
    }

    private void setMiseUpdateTime() {
        // Saves the current time for this position under "update_weather_time2_" plus nPosition,
        // unpadded, in the form isCheckMiseCalUpdate parses. Calendar.MONTH is stored zero-based;
        // only the log line below adds one.
        Calendar cal_update = Calendar.getInstance();
        SharedPreference.putSharedPreference(getActivity(), "update_weather_time2_" + nPosition,
                cal_update.get(Calendar.YEAR) + "-" + cal_update.get(Calendar.MONTH) + "-" + cal_update.get(Calendar.DAY_OF_MONTH)
                        + " " + cal_update.get(Calendar.HOUR_OF_DAY) + ":" + cal_update.get(Calendar.MINUTE));
        LogUtil.d("not_update : _" + nPosition + String.format("%d-%d-%d %d:%d",cal_update.get(Calendar.YEAR)
                        , cal_update.get(Calendar.MONTH)+1, cal_update.get(Calendar.DAY_OF_MONTH)
                        , cal_update.get(Calendar.HOUR_OF_DAY), cal_update.get(Calendar.MINUTE)
                ));
    }

    /**
     * Draws the response cached in AppData for this position with the same steps as httpHandler.
     * It stores nothing and saves no fetch time, so replaying the cache does not restart the
     * twenty-minute window. The no-argument Handler constructor ties it to the looper of the
     * thread that builds the fragment.
     */
    private Handler httpCacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cache is read when the message is handled, not when it was sent, so a slot
            // cleared in between shows the no-data pane.
            WeatherResponse item = AppData.getInstance().getWeatherResponse(nPosition);
            LogUtil.i("cash : " + (item != null && item.getWeather() != null ? item.getWeather().getVillage_name() : null));
            if(item != null) {
                llayoutForNoData.setVisibility(View.GONE);
                llayoutForContentGroup.setVisibility(View.VISIBLE);
                try {
                    String t1hOut = null;
                    String skyOut = null;
                    String ptyOut = null;

                    WeatherData weatherItem = item.getWeather();
                    if (weatherItem != null) {
                        if (weatherItem.getT1H() != null) {
                            t1hOut = weatherItem.getT1H();
                        }

                        if (weatherItem.getSKY() != null) {
                            skyOut = weatherItem.getSKY();
                        }

                        if (weatherItem.getPTY() != null) {
                            ptyOut = weatherItem.getPTY();
                        }
                    } else {
                        // A missing weather block shows the no-data pane, but drawing goes on.
                        // Nothing later in this handler shows the content pane again.
                        llayoutForNoData.setVisibility(View.VISIBLE);
                        llayoutForContentGroup.setVisibility(View.GONE);
                    }

                    // pm_new supplies the measurement date, the hour and all six pollutant
                    // readings drawn below.
                    PmNew miseItem = item.getPm_new();
                    String strPm10 = null;
                    String strPm25 = null;
                    // Defaults used when a PM value is missing or not numeric. The gauges then
                    // show the grade for 10.
                    int valuePm10 = 10;
                    int valuePm25 = 10;

                    String valueO3 = null;
                    String valueNo2 = null;
                    String valueSo2 = null;
                    String valueCo = null;

                    if (miseItem != null) {

                        String strDate = miseItem.getStr_date();
                        if (strDate != null && strDate.length() > 0) {
                            String date[] = strDate.split("-");
                            Calendar calDay = Calendar.getInstance();
                            calDay.setTimeInMillis(0);
                            // One is taken off the month because Calendar months start at zero.
                            // The date text must hold three numbers separated by dashes, or the
                            // outer catch shows the no-data pane.
                            calDay.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]));
                            String weekStr = "";
                            // Maps the weekday to one of seven string resources and puts it in
                            // brackets after the date.
                            switch (calDay.get(Calendar.DAY_OF_WEEK)) {
                                case Calendar.SUNDAY:
                                    weekStr = "(" + ctx.getString(R.string.common_113) + ")";
                                    break;
                                case Calendar.MONDAY:
                                    weekStr = "(" + ctx.getString(R.string.common_107) + ")";
                                    break;
                                case Calendar.TUESDAY:
                                    weekStr = "(" + ctx.getString(R.string.common_108) + ")";
                                    break;
                                case Calendar.WEDNESDAY:
                                    weekStr = "(" + ctx.getString(R.string.common_109) + ")";
                                    break;
                                case Calendar.THURSDAY:
                                    weekStr = "(" + ctx.getString(R.string.common_110) + ")";
                                    break;
                                case Calendar.FRIDAY:

                                    weekStr = "(" + ctx.getString(R.string.common_111) + ")";
                                    break;
                                case Calendar.SATURDAY:

                                    weekStr = "(" + ctx.getString(R.string.common_112) + ")";
                                    break;
                            }
                            String strTime = miseItem.getHour();
                            String strTime2 = "";
                            if (strTime != null) {
                                // A non-numeric hour throws here, and the outer catch replaces the
                                // page with the no-data pane.
                                int time = Integer.valueOf(strTime);
                                // The hour text comes from Util.updatePad and updatePad4 applied
                                // to the integer hour, followed by ":00".
                                strTime2 = updatePad(time) + " " + updatePad4(updatePad(time), time) + ":00";
                            }
                            tvUpdateDate.setText(strDate + weekStr + " " + strTime2);
                        }

                        if (miseItem.getPm10Value() != null) {
                            strPm10 = miseItem.getPm10Value();
                        }

                        if (miseItem.getPm25Value() != null) {
                            strPm25 = miseItem.getPm25Value();
                        }

                        try {
                            //미세먼지
                            if (strPm10 != null && strPm10.length() > 0 && Util.isNumeric(strPm10)) {
                                // Only text that Util.isNumeric accepts replaces the default. "12"
                                // becomes 12, while "-" leaves 10.
                                valuePm10 = (strPm10 != null) ? Integer.parseInt(strPm10) : 0;
                                LogUtil.i("valuePm10 integer");
                            }
                            //초미세먼지
                            if (strPm25 != null && strPm25.length() > 0 && Util.isNumeric(strPm25)) {
                                valuePm25 = (strPm25 != null) ? Integer.parseInt(strPm25) : 0;
                            }
                            // The header icon, grade text and advice message all follow the PM10
                            // value. PM2.5 drives only its own gauge.
                            ivDefaultMiseStatus.setBackgroundResource(getMiseDustResource(ctx, valuePm10));
                            tvDefaultMiseStatus.setText(getParticulateMatterGrade(ctx, valuePm10));
                            tvWeatherMsg.setText(getMiseDustMsg(ctx, valuePm10));
                            tvDefaultMiseStatus.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                            tvWeatherMsg.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                            ivMiseStatus1.setBackgroundResource(getMiseDustPm10Resource(ctx, valuePm10));
                            ivMiseStatus2.setBackgroundResource(getMiseDustPm25Resource(ctx, valuePm25));
                            tvMiseStatus1.setText(getParticulateMatterGrade(ctx, valuePm10));
                            tvMiseStatus2.setText(getFineParticulateMatterGrade(ctx, valuePm25));
                            tvMiseStatus1.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                            tvMiseStatus2.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm25Color(ctx, valuePm25)));
                            tvMiseInfo1.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                            tvMiseInfo2.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm25Color(ctx, valuePm25)));
                            // Plays the appear animation again on each gauge, so a new value is
                            // visibly redrawn.
                            loadingStart(ivDefaultMiseStatus);
                            loadingStart2(ivMiseStatus1);
                            loadingStart2(ivMiseStatus2);
                            // Copied into effectively final locals so that the click listeners
                            // below can capture them.
                            int finalValuePm10 = valuePm10;
                            int finalValuePm25 = valuePm25;
                            // The number is shown as it was parsed, followed by a "ug/m" unit
                            // suffix.
                            tvMiseInfo1.setText(finalValuePm10 + "ug/m");
                            tvMiseInfo2.setText(finalValuePm25 + "ug/m");
                            // Opens MiseInfoAlertDialog as an activity. It passes mode 0 for PM10
                            // or 1 for PM2.5, the captured value, and the check_mise_dust_who flag
                            // read at click time.
                            btnMiseMenu01.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    boolean is8st = SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who");
                                    LogUtil.e(" check_mise_dust_who :" + SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who") + "is8st :" + is8st);
                                    Intent intent = new Intent(getActivity(), MiseInfoAlertDialog.class);
                                    intent.putExtra("dust_mode", 0);
                                    intent.putExtra("dust", finalValuePm10);
                                    intent.putExtra("check_mise_dust_who", is8st);
                                    startActivity(intent);

                                }
                            });
                            btnMiseMenu02.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    boolean is8st = SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who");
                                    LogUtil.e(" check_mise_dust_who :" + SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who") + "is8st :" + is8st);
                                    Intent intent = new Intent(getActivity(), MiseInfoAlertDialog.class);
                                    intent.putExtra("dust_mode", 1);
                                    intent.putExtra("dust", finalValuePm25);
                                    intent.putExtra("check_mise_dust_who", is8st);
                                    startActivity(intent);
                                }
                            });
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        try {
                            if (miseItem != null) {

                                // Each gas reading is read and drawn in its own try blocks, so a
                                // failure on one leaves the others drawn.
                                try {
                                    valueO3 = miseItem.getO3Value();
                                } catch (Throwable t) {
                                    valueO3 = "0";
                                }
                                try {
                                    // A null, "-" or "null" reading counts as zero. Any other
                                    // non-numeric text throws in parseDouble, and that gauge keeps
                                    // its previous look.
                                    if (valueO3 == null || (valueO3 != null && (valueO3.equals("-") || valueO3.equalsIgnoreCase("null")))) {
                                        valueO3 = "0";
                                    }
                                    // The same string is parsed again for each lookup: "35"
                                    // becomes 35.0 for the icon, colour and grade.
                                    ivMiseStatus4.setBackgroundResource(getO3ValueResource(ctx, Double.parseDouble(valueO3)));
                                    tvMiseStatus4.setTextColor(ContextCompat.getColor(ctx, getO3ValueColor(ctx, Double.parseDouble(valueO3))));
                                    tvMiseStatus4.setText(getO3ValueValue(ctx, Double.parseDouble(valueO3)));
                                    tvMiseInfo4.setText(valueO3 + "ug/m");
                                    tvMiseInfo4.setTextColor(ContextCompat.getColor(ctx, getO3ValueColor(ctx, Double.parseDouble(valueO3))));
                                    loadingStart2(ivMiseStatus4);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }

                            // NO2 fills gauge 3 and O3 fills gauge 4, following the widget
                            // numbering rather than the order in which they are read.
                            if (miseItem != null) {

                                try {
                                    valueNo2 = miseItem.getNo2Value();
                                } catch (Throwable t) {
                                    valueNo2 = "0";
                                }
                                try {
                                    if (valueNo2 == null || (valueNo2 != null && (valueNo2.equals("-") || valueNo2.equalsIgnoreCase("null")))) {
                                        valueNo2 = "0";
                                    }

                                    ivMiseStatus3.setBackgroundResource(getNo2ValueResource(ctx, Double.parseDouble(valueNo2)));
                                    tvMiseStatus3.setTextColor(ContextCompat.getColor(ctx, getNo2ValueColor(ctx, Double.parseDouble(valueNo2))));
                                    tvMiseStatus3.setText(getNo2ValueValue(ctx, Double.parseDouble(valueNo2)));
                                    tvMiseInfo3.setText(valueNo2 + "ug/m");
                                    tvMiseInfo3.setTextColor(ContextCompat.getColor(ctx, getNo2ValueColor(ctx, Double.parseDouble(valueNo2))));
                                    loadingStart2(ivMiseStatus3);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }

                            // CO fills gauge 5 with the same zero fallback as the gases above.
                            if (miseItem != null) {

                                try {
                                    valueCo = miseItem.getCoValue();
                                } catch (Throwable t) {
                                    valueCo = "0";
                                }
                                try {
                                    if (valueCo == null || (valueCo != null && (valueCo.equals("-") || valueCo.equalsIgnoreCase("null")))) {
                                        valueCo = "0";
                                    }

                                    ivMiseStatus5.setBackgroundResource(getCoValueResource(ctx, Double.parseDouble(valueCo)));
                                    tvMiseStatus5.setTextColor(ContextCompat.getColor(ctx, getCoValueColor(ctx, Double.parseDouble(valueCo))));
                                    tvMiseStatus5.setText(getCoValueValue(ctx, Double.parseDouble(valueCo)));
                                    tvMiseInfo5.setText(valueCo + "ug/m");
                                    tvMiseInfo5.setTextColor(ContextCompat.getColor(ctx, getCoValueColor(ctx, Double.parseDouble(valueCo))));
                                    loadingStart2(ivMiseStatus5);

                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }

                            if (miseItem != null) {

                                try {
                                    valueSo2 = miseItem.getSo2Value();
                                } catch (Throwable t) {
                                    valueSo2 = "0";
                                }

                                try {

                                    if (valueSo2 == null || (valueSo2 != null && (valueSo2.equals("-") || valueSo2.equalsIgnoreCase("null")))) {
                                        // A missing SO2 reading falls back to 0.1 instead of 0, so
                                        // its grade is worked out from 0.1.
                                        valueSo2 = "0.1";
                                    }

                                    ivMiseStatus6.setBackgroundResource(getSo2ValueResource(ctx, Double.parseDouble(valueSo2)));
                                    tvMiseStatus6.setTextColor(ContextCompat.getColor(ctx, getSo2ValueColor(ctx, Double.parseDouble(valueSo2))));
                                    tvMiseStatus6.setText(getSo2Value(ctx, Double.parseDouble(valueSo2)));
                                    tvMiseInfo6.setText(valueSo2 + "ug/m");
                                    tvMiseInfo6.setTextColor(ContextCompat.getColor(ctx, getSo2ValueColor(ctx, Double.parseDouble(valueSo2))));
                                    loadingStart2(ivMiseStatus6);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }

                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    try {
                        // The weather is drawn only when skyOut and ptyOut are set and the
                        // temperature is neither "null" nor "-".
                        // skyOut and ptyOut must parse as integers. Otherwise the catch below
                        // skips the weather icon.
                        if (skyOut != null && ptyOut != null &&
                                ((t1hOut != null && !t1hOut.equalsIgnoreCase("null")) &&
                                        (t1hOut != null && !t1hOut.equalsIgnoreCase("-")))) {
                            // The temperature gets a degree-Celsius suffix.
                            // WeatherInfoUtil.requestWeatherPtyStatus then sets the weather icon
                            // and text from the SKY and PTY codes.
                            String TMPTxt = t1hOut + "℃";
                            WeatherInfoUtil.requestWeatherPtyStatus(ctx, ivWeather, tvWeather, Integer.valueOf(skyOut), Integer.valueOf(ptyOut), TMPTxt);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }


                    // The day-1 forecast is drawn when it is present and both of its grades are
                    // zero or more. Otherwise its rows become INVISIBLE, keeping their space, and
                    // the no-data labels show.
                    if (item.getDay1() != null) {
                        DayWeatherData dayItem = item.getDay1();
                        l1Day1.setVisibility(View.VISIBLE);
                        l2Day1.setVisibility(View.VISIBLE);


                        tvForcastMiseNotData1.setVisibility(View.INVISIBLE);
                        tvForcastTotalNotData1.setVisibility(View.INVISIBLE);
                        llayoutForDay01WeatherForcast.setVisibility(View.VISIBLE);


                        if (dayItem.getStr_date() != null) {
                            String strDate = dayItem.getStr_date();
                            // An offset of 0 labels the row with its own date as month/day and the
                            // weekday.
                            String d01 = getNextDay(strDate, 0);
                            tvDay01.setText(d01);

                            llayoutForDay1.setVisibility(View.VISIBLE);
                            // Only day 1 is checked against today. A date before today hides the
                            // whole day-1 row.
                            boolean isDayCheck = isDayCheck(strDate);
                            if (isDayCheck) {
                                llayoutForDay1.setVisibility(View.GONE);
                            }
                        }

                        int intDay_pm10 = dayItem.getDay_pm10();
                        int intDay_pm25 = dayItem.getDay_pm25();

                        // A grade of -1 or below marks it as missing; both grades must be present
                        // for the day to be drawn.
                        if(intDay_pm10 > -1 && intDay_pm25 > -1 ) {
                            // The icon, label and colour for each grade come from the integer
                            // through the getWEatherForcast helpers.
                            ivDay01MiseStatus1.setBackgroundResource(getWEatherForcastResource(intDay_pm10));
                            tvDay01MiseDustPm10.setText(getWEatherForcast(ctx, intDay_pm10));
                            tvDay01MiseDustPm10.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm10)));
                            loadingStart2(ivDay01MiseStatus1);
                            ivDay01MiseStatus2.setBackgroundResource(getWEatherForcastResource(intDay_pm25));
                            tvDay01MiseDustPm25.setText(getWEatherForcast(ctx, intDay_pm25));
                            tvDay01MiseDustPm25.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm25)));
                            loadingStart2(ivDay01MiseStatus2);
                        } else {
                            llayoutForDay01WeatherForcast.setVisibility(View.INVISIBLE);
                            l1Day1.setVisibility(View.INVISIBLE);
                            l2Day1.setVisibility(View.INVISIBLE);

                            tvForcastMiseNotData1.setVisibility(View.VISIBLE);
                            tvForcastTotalNotData1.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llayoutForDay01WeatherForcast.setVisibility(View.INVISIBLE);
                        l1Day1.setVisibility(View.INVISIBLE);
                        l2Day1.setVisibility(View.INVISIBLE);

                        tvForcastMiseNotData1.setVisibility(View.VISIBLE);
                        tvForcastTotalNotData1.setVisibility(View.VISIBLE);
                    }


                    // Day 2 follows the day-1 steps without the past-date check.
                    if (item.getDay2() != null) {
                        DayWeatherData dayItem = item.getDay2();
                        l1Day2.setVisibility(View.VISIBLE);
                        l2Day2.setVisibility(View.VISIBLE);


                        tvForcastMiseNotData2.setVisibility(View.INVISIBLE);
                        tvForcastTotalNotData2.setVisibility(View.INVISIBLE);
                        llayoutForDay02WeatherForcast.setVisibility(View.VISIBLE);

                        if (dayItem.getStr_date() != null) {
                            String strDate = dayItem.getStr_date();
                            String d01 = getNextDay(strDate, 0);
                            tvDay02.setText(d01);
                        }
                        int intDay_pm10 = dayItem.getDay_pm10();
                        int intDay_pm25 = dayItem.getDay_pm25();

                        if(intDay_pm10 > -1 && intDay_pm25 > -1 ) {
                            ivDay02MiseStatus1.setBackgroundResource(getWEatherForcastResource(intDay_pm10));
                            tvDay02MiseDustPm10.setText(getWEatherForcast(ctx, intDay_pm10));
                            tvDay02MiseDustPm10.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm10)));
                            loadingStart2(ivDay02MiseStatus1);
                            ivDay02MiseStatus2.setBackgroundResource(getWEatherForcastResource(intDay_pm25));
                            tvDay02MiseDustPm25.setText(getWEatherForcast(ctx, intDay_pm25));
                            tvDay02MiseDustPm25.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm25)));
                            loadingStart2(ivDay02MiseStatus2);
                        } else {
                            llayoutForDay02WeatherForcast.setVisibility(View.INVISIBLE);
                            l1Day2.setVisibility(View.INVISIBLE);
                            l2Day2.setVisibility(View.INVISIBLE);

                            tvForcastMiseNotData2.setVisibility(View.VISIBLE);
                            tvForcastTotalNotData2.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llayoutForDay02WeatherForcast.setVisibility(View.INVISIBLE);
                        l1Day2.setVisibility(View.INVISIBLE);
                        l2Day2.setVisibility(View.INVISIBLE);

                        tvForcastMiseNotData2.setVisibility(View.VISIBLE);
                        tvForcastTotalNotData2.setVisibility(View.VISIBLE);
                    }


                    // Day 3 follows the same steps as day 2.
                    if (item.getDay3() != null) {
                        DayWeatherData dayItem = item.getDay3();

                        l1Day3.setVisibility(View.VISIBLE);
                        l2Day3.setVisibility(View.VISIBLE);

                        tvForcastMiseNotData3.setVisibility(View.INVISIBLE);
                        tvForcastTotalNotData3.setVisibility(View.INVISIBLE);
                        llayoutForDay03WeatherForcast.setVisibility(View.VISIBLE);

                        if (dayItem.getStr_date() != null) {
                            String strDate = dayItem.getStr_date();
                            String d01 = getNextDay(strDate, 0);
                            tvDay03.setText(d01);
                        }
                        int intDay_pm10 = dayItem.getDay_pm10();
                        int intDay_pm25 = dayItem.getDay_pm25();

                        if(intDay_pm10 > -1 && intDay_pm25 > -1 ) {
                            ivDay03MiseStatus1.setBackgroundResource(getWEatherForcastResource(intDay_pm10));
                            tvDay03MiseDustPm10.setText(getWEatherForcast(ctx, intDay_pm10));
                            tvDay03MiseDustPm10.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm10)));
                            loadingStart2(ivDay03MiseStatus1);
                            ivDay03MiseStatus2.setBackgroundResource(getWEatherForcastResource(intDay_pm25));
                            tvDay03MiseDustPm25.setText(getWEatherForcast(ctx, intDay_pm25));
                            tvDay03MiseDustPm25.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm25)));
                            loadingStart2(ivDay03MiseStatus2);
                        } else {
                            llayoutForDay03WeatherForcast.setVisibility(View.INVISIBLE);
                            l1Day3.setVisibility(View.INVISIBLE);
                            l2Day3.setVisibility(View.INVISIBLE);

                            tvForcastMiseNotData3.setVisibility(View.VISIBLE);
                            tvForcastTotalNotData3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llayoutForDay03WeatherForcast.setVisibility(View.INVISIBLE);
                        l1Day3.setVisibility(View.INVISIBLE);
                        l2Day3.setVisibility(View.INVISIBLE);

                        tvForcastMiseNotData3.setVisibility(View.VISIBLE);
                        tvForcastTotalNotData3.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any exception that escapes the steps above replaces the whole page with the
                    // no-data pane.
                    llayoutForNoData.setVisibility(View.VISIBLE);
                    llayoutForContentGroup.setVisibility(View.GONE);
                }
            } else {
                // No cached response for this position, as after a slot is cleared, shows only the
                // no-data pane.
                llayoutForNoData.setVisibility(View.VISIBLE);
                llayoutForContentGroup.setVisibility(View.GONE);
            }

            // Runs after every outcome, so the loading overlay is hidden and the weather block
            // shown even after a failure.
            rlyWeatherLoading.setVisibility(View.GONE);
            llayoutForWeatherGroup.setVisibility(View.VISIBLE);

        }
    };

    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The API reply arrives as a JSONObject in msg.obj. When its result flag is true, the
            // same JSON is parsed with Gson into a WeatherResponse, stored and drawn.
            JSONObject obj = (JSONObject) msg.obj;
            try {
                // A missing or non-boolean "result" key throws JSONException, which the catch at
                // the end turns into the no-data pane.
                if (obj.getBoolean("result")) {
                    // Parses the string form of msg.obj, so the WeatherResponse field names must
                    // match the JSON keys.
                    WeatherResponse item = new Gson().fromJson(msg.obj.toString(), WeatherResponse.class);
                    // Stored before drawing, so a later cache replay, or isCheckMiseUpdate on
                    // another page, sees it even if drawing fails.
                    AppData.getInstance().setWeatherResponse(item, nPosition);
                    LogUtil.i(item != null && item.getWeather() != null ? item.getWeather().getVillage_name() : null);
                    if (item != null) {
                        llayoutForNoData.setVisibility(View.GONE);
                        llayoutForContentGroup.setVisibility(View.VISIBLE);

                        try {
                            String t1hOut = null;
                            String skyOut = null;
                            String ptyOut = null;

                            WeatherData weatherItem = item.getWeather();
                            if (weatherItem != null) {
                                if (weatherItem.getT1H() != null) {
                                    t1hOut = weatherItem.getT1H();
                                }

                                if (weatherItem.getSKY() != null) {
                                    skyOut = weatherItem.getSKY();
                                }

                                if (weatherItem.getPTY() != null) {
                                    ptyOut = weatherItem.getPTY();
                                }
                            } else {
                                // As in the cache path, a missing weather block leaves the no-data
                                // pane up while the dust values are still filled in.
                                llayoutForNoData.setVisibility(View.VISIBLE);
                                llayoutForContentGroup.setVisibility(View.GONE);
                            }

                            PmNew miseItem = item.getPm_new();
                            String strPm10 = null;
                            String strPm25 = null;
                            int valuePm10 = 10;
                            int valuePm25 = 10;

                            String valueO3 = null;
                            String valueNo2 = null;
                            String valueSo2 = null;
                            String valueCo = null;

                            if (miseItem != null) {

                                String strDate = miseItem.getStr_date();
                                if (strDate != null && strDate.length() > 0) {
                                    String date[] = strDate.split("-");
                                    Calendar calDay = Calendar.getInstance();
                                    calDay.setTimeInMillis(0);
                                    calDay.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]));
                                    String weekStr = "";
                                    switch (calDay.get(Calendar.DAY_OF_WEEK)) {
                                        case Calendar.SUNDAY:
                                            weekStr = "(" + ctx.getString(R.string.common_113) + ")";
                                            break;
                                        case Calendar.MONDAY:
                                            weekStr = "(" + ctx.getString(R.string.common_107) + ")";
                                            break;
                                        case Calendar.TUESDAY:
                                            weekStr = "(" + ctx.getString(R.string.common_108) + ")";
                                            break;
                                        case Calendar.WEDNESDAY:
                                            weekStr = "(" + ctx.getString(R.string.common_109) + ")";
                                            break;
                                        case Calendar.THURSDAY:
                                            weekStr = "(" + ctx.getString(R.string.common_110) + ")";
                                            break;
                                        case Calendar.FRIDAY:

                                            weekStr = "(" + ctx.getString(R.string.common_111) + ")";
                                            break;
                                        case Calendar.SATURDAY:

                                            weekStr = "(" + ctx.getString(R.string.common_112) + ")";
                                            break;
                                    }
                                    String strTime = miseItem.getHour();
                                    String strTime2 = "";
                                    if (strTime != null) {
                                        // A bad hour here throws to the catch that closes the
                                        // drawing block and replaces the page with the no-data
                                        // pane.
                                        int time = Integer.valueOf(strTime);
                                        strTime2 = updatePad(time) + " " + updatePad4(updatePad(time), time) + ":00";
                                    }
                                    tvUpdateDate.setText(strDate + weekStr + " " + strTime2);
                                }

                                if (miseItem.getPm10Value() != null) {
                                    strPm10 = miseItem.getPm10Value();
                                }

                                if (miseItem.getPm25Value() != null) {
                                    strPm25 = miseItem.getPm25Value();
                                }

                                try {
                                    //미세먼지
                                    if (strPm10 != null && strPm10.length() > 0 && Util.isNumeric(strPm10)) {
                                        valuePm10 = (strPm10 != null) ? Integer.parseInt(strPm10) : 0;
                                        LogUtil.i("valuePm10 integer");
                                    }
                                    //초미세먼지
                                    if (strPm25 != null && strPm25.length() > 0 && Util.isNumeric(strPm25)) {
                                        valuePm25 = (strPm25 != null) ? Integer.parseInt(strPm25) : 0;
                                    }
                                    // The header follows PM10 alone, so a high PM2.5 with a low
                                    // PM10 still shows the PM10 grade on top.
                                    ivDefaultMiseStatus.setBackgroundResource(getMiseDustResource(ctx, valuePm10));
                                    tvDefaultMiseStatus.setText(getParticulateMatterGrade(ctx, valuePm10));
                                    tvWeatherMsg.setText(getMiseDustMsg(ctx, valuePm10));
                                    tvDefaultMiseStatus.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                                    tvWeatherMsg.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                                    ivMiseStatus1.setBackgroundResource(getMiseDustPm10Resource(ctx, valuePm10));
                                    ivMiseStatus2.setBackgroundResource(getMiseDustPm25Resource(ctx, valuePm25));
                                    tvMiseStatus1.setText(getParticulateMatterGrade(ctx, valuePm10));
                                    tvMiseStatus2.setText(getFineParticulateMatterGrade(ctx, valuePm25));
                                    tvMiseStatus1.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                                    tvMiseStatus2.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm25Color(ctx, valuePm25)));
                                    tvMiseInfo1.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm10Color(ctx, valuePm10)));
                                    tvMiseInfo2.setTextColor(ContextCompat.getColor(ctx, getMiseDustPm25Color(ctx, valuePm25)));
                                    loadingStart(ivDefaultMiseStatus);
                                    loadingStart2(ivMiseStatus1);
                                    loadingStart2(ivMiseStatus2);
                                    int finalValuePm10 = valuePm10;
                                    int finalValuePm25 = valuePm25;
                                    tvMiseInfo1.setText(finalValuePm10 + "ug/m");
                                    tvMiseInfo2.setText(finalValuePm25 + "ug/m");
                                    // The listeners are replaced on every render, so a click
                                    // always uses the latest values.
                                    btnMiseMenu01.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            boolean is8st = SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who");
                                            LogUtil.e(" check_mise_dust_who :" + SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who") + "is8st :" + is8st);
                                            Intent intent = new Intent(getActivity(), MiseInfoAlertDialog.class);
                                            intent.putExtra("dust_mode", 0);
                                            intent.putExtra("dust", finalValuePm10);
                                            intent.putExtra("check_mise_dust_who", is8st);
                                            startActivity(intent);

                                        }
                                    });
                                    btnMiseMenu02.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            boolean is8st = SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who");
                                            LogUtil.e(" check_mise_dust_who :" + SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who") + "is8st :" + is8st);
                                            Intent intent = new Intent(getActivity(), MiseInfoAlertDialog.class);
                                            intent.putExtra("dust_mode", 1);
                                            intent.putExtra("dust", finalValuePm25);
                                            intent.putExtra("check_mise_dust_who", is8st);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                                try {
                                    if (miseItem != null) {

                                        try {
                                            valueO3 = miseItem.getO3Value();
                                        } catch (Throwable t) {
                                            valueO3 = "0";
                                        }
                                        try {
                                            if (valueO3 == null || (valueO3 != null && (valueO3.equals("-") || valueO3.equalsIgnoreCase("null")))) {
                                                valueO3 = "0";
                                            }
                                            ivMiseStatus4.setBackgroundResource(getO3ValueResource(ctx, Double.parseDouble(valueO3)));
                                            tvMiseStatus4.setTextColor(ContextCompat.getColor(ctx, getO3ValueColor(ctx, Double.parseDouble(valueO3))));
                                            tvMiseStatus4.setText(getO3ValueValue(ctx, Double.parseDouble(valueO3)));
                                            tvMiseInfo4.setText(valueO3 + "ug/m");
                                            tvMiseInfo4.setTextColor(ContextCompat.getColor(ctx, getO3ValueColor(ctx, Double.parseDouble(valueO3))));
                                            loadingStart2(ivMiseStatus4);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }

                                    if (miseItem != null) {

                                        try {
                                            valueNo2 = miseItem.getNo2Value();
                                        } catch (Throwable t) {
                                            valueNo2 = "0";
                                        }
                                        try {
                                            if (valueNo2 == null || (valueNo2 != null && (valueNo2.equals("-") || valueNo2.equalsIgnoreCase("null")))) {
                                                valueNo2 = "0";
                                            }

                                            ivMiseStatus3.setBackgroundResource(getNo2ValueResource(ctx, Double.parseDouble(valueNo2)));
                                            tvMiseStatus3.setTextColor(ContextCompat.getColor(ctx, getNo2ValueColor(ctx, Double.parseDouble(valueNo2))));
                                            tvMiseStatus3.setText(getNo2ValueValue(ctx, Double.parseDouble(valueNo2)));
                                            tvMiseInfo3.setText(valueNo2 + "ug/m");
                                            tvMiseInfo3.setTextColor(ContextCompat.getColor(ctx, getNo2ValueColor(ctx, Double.parseDouble(valueNo2))));
                                            loadingStart2(ivMiseStatus3);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }

                                    if (miseItem != null) {

                                        try {
                                            valueCo = miseItem.getCoValue();
                                        } catch (Throwable t) {
                                            valueCo = "0";
                                        }
                                        try {
                                            if (valueCo == null || (valueCo != null && (valueCo.equals("-") || valueCo.equalsIgnoreCase("null")))) {
                                                valueCo = "0";
                                            }

                                            ivMiseStatus5.setBackgroundResource(getCoValueResource(ctx, Double.parseDouble(valueCo)));
                                            tvMiseStatus5.setTextColor(ContextCompat.getColor(ctx, getCoValueColor(ctx, Double.parseDouble(valueCo))));
                                            tvMiseStatus5.setText(getCoValueValue(ctx, Double.parseDouble(valueCo)));
                                            tvMiseInfo5.setText(valueCo + "ug/m");
                                            tvMiseInfo5.setTextColor(ContextCompat.getColor(ctx, getCoValueColor(ctx, Double.parseDouble(valueCo))));
                                            loadingStart2(ivMiseStatus5);

                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }

                                    if (miseItem != null) {

                                        try {
                                            valueSo2 = miseItem.getSo2Value();
                                        } catch (Throwable t) {
                                            valueSo2 = "0";
                                        }

                                        try {

                                            if (valueSo2 == null || (valueSo2 != null && (valueSo2.equals("-") || valueSo2.equalsIgnoreCase("null")))) {
                                                valueSo2 = "0.1";
                                            }

                                            ivMiseStatus6.setBackgroundResource(getSo2ValueResource(ctx, Double.parseDouble(valueSo2)));
                                            tvMiseStatus6.setTextColor(ContextCompat.getColor(ctx, getSo2ValueColor(ctx, Double.parseDouble(valueSo2))));
                                            tvMiseStatus6.setText(getSo2Value(ctx, Double.parseDouble(valueSo2)));
                                            tvMiseInfo6.setText(valueSo2 + "ug/m");
                                            tvMiseInfo6.setTextColor(ContextCompat.getColor(ctx, getSo2ValueColor(ctx, Double.parseDouble(valueSo2))));
                                            loadingStart2(ivMiseStatus6);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }

                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                            try {
                                // Same condition as the cache path: the temperature must be
                                // neither "null" nor "-".
                                if (skyOut != null && ptyOut != null &&
                                        ((t1hOut != null && !t1hOut.equalsIgnoreCase("null")) &&
                                                (t1hOut != null && !t1hOut.equalsIgnoreCase("-")))) {
                                    String TMPTxt = t1hOut + "℃";
                                    // Integer.valueOf fails on non-numeric codes, and the catch
                                    // below then skips only the weather icon.
                                    WeatherInfoUtil.requestWeatherPtyStatus(ctx, ivWeather, tvWeather, Integer.valueOf(skyOut), Integer.valueOf(ptyOut), TMPTxt);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }


                            if (item.getDay1() != null) {
                                DayWeatherData dayItem = item.getDay1();
                                l1Day1.setVisibility(View.VISIBLE);
                                l2Day1.setVisibility(View.VISIBLE);


                                tvForcastMiseNotData1.setVisibility(View.INVISIBLE);
                                tvForcastTotalNotData1.setVisibility(View.INVISIBLE);
                                llayoutForDay01WeatherForcast.setVisibility(View.VISIBLE);


                                if (dayItem.getStr_date() != null) {
                                    String strDate = dayItem.getStr_date();
                                    String d01 = getNextDay(strDate, 0);
                                    tvDay01.setText(d01);


                                    // Shown first and hidden only if isDayCheck reports a past
                                    // date, so the reused view does not stay hidden once the date
                                    // is current.
                                    llayoutForDay1.setVisibility(View.VISIBLE);
                                    boolean isDayCheck = isDayCheck(strDate);
                                    if (isDayCheck) {
                                        llayoutForDay1.setVisibility(View.GONE);
                                    }

                                }
                                int intDay_pm10 = dayItem.getDay_pm10();
                                int intDay_pm25 = dayItem.getDay_pm25();

                                if(intDay_pm10 > -1 && intDay_pm25 > -1 ) {
                                    ivDay01MiseStatus1.setBackgroundResource(getWEatherForcastResource(intDay_pm10));
                                    tvDay01MiseDustPm10.setText(getWEatherForcast(ctx, intDay_pm10));
                                    tvDay01MiseDustPm10.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm10)));
                                    loadingStart2(ivDay01MiseStatus1);
                                    ivDay01MiseStatus2.setBackgroundResource(getWEatherForcastResource(intDay_pm25));
                                    tvDay01MiseDustPm25.setText(getWEatherForcast(ctx, intDay_pm25));
                                    tvDay01MiseDustPm25.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm25)));
                                    loadingStart2(ivDay01MiseStatus2);
                                } else {
                                    llayoutForDay01WeatherForcast.setVisibility(View.INVISIBLE);
                                    l1Day1.setVisibility(View.INVISIBLE);
                                    l2Day1.setVisibility(View.INVISIBLE);

                                    tvForcastMiseNotData1.setVisibility(View.VISIBLE);
                                    tvForcastTotalNotData1.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llayoutForDay01WeatherForcast.setVisibility(View.INVISIBLE);
                                l1Day1.setVisibility(View.INVISIBLE);
                                l2Day1.setVisibility(View.INVISIBLE);

                                tvForcastMiseNotData1.setVisibility(View.VISIBLE);
                                tvForcastTotalNotData1.setVisibility(View.VISIBLE);
                            }


                            // Day 2: the forecast rows show only when the day exists and both of
                            // its grades are zero or more.
                            if (item.getDay2() != null) {
                                DayWeatherData dayItem = item.getDay2();
                                l1Day2.setVisibility(View.VISIBLE);
                                l2Day2.setVisibility(View.VISIBLE);


                                tvForcastMiseNotData2.setVisibility(View.INVISIBLE);
                                tvForcastTotalNotData2.setVisibility(View.INVISIBLE);
                                llayoutForDay02WeatherForcast.setVisibility(View.VISIBLE);

                                if (dayItem.getStr_date() != null) {
                                    String strDate = dayItem.getStr_date();
                                    String d01 = getNextDay(strDate, 0);
                                    tvDay02.setText(d01);
                                }
                                int intDay_pm10 = dayItem.getDay_pm10();
                                int intDay_pm25 = dayItem.getDay_pm25();

                                if(intDay_pm10 > -1 && intDay_pm25 > -1 ) {
                                    ivDay02MiseStatus1.setBackgroundResource(getWEatherForcastResource(intDay_pm10));
                                    tvDay02MiseDustPm10.setText(getWEatherForcast(ctx, intDay_pm10));
                                    tvDay02MiseDustPm10.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm10)));
                                    loadingStart2(ivDay02MiseStatus1);
                                    ivDay02MiseStatus2.setBackgroundResource(getWEatherForcastResource(intDay_pm25));
                                    tvDay02MiseDustPm25.setText(getWEatherForcast(ctx, intDay_pm25));
                                    tvDay02MiseDustPm25.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm25)));
                                    loadingStart2(ivDay02MiseStatus2);
                                } else {
                                    llayoutForDay02WeatherForcast.setVisibility(View.INVISIBLE);
                                    l1Day2.setVisibility(View.INVISIBLE);
                                    l2Day2.setVisibility(View.INVISIBLE);

                                    tvForcastMiseNotData2.setVisibility(View.VISIBLE);
                                    tvForcastTotalNotData2.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llayoutForDay02WeatherForcast.setVisibility(View.INVISIBLE);
                                l1Day2.setVisibility(View.INVISIBLE);
                                l2Day2.setVisibility(View.INVISIBLE);

                                tvForcastMiseNotData2.setVisibility(View.VISIBLE);
                                tvForcastTotalNotData2.setVisibility(View.VISIBLE);
                            }


                            // Day 3 uses the same rules as day 2.
                            if (item.getDay3() != null) {
                                DayWeatherData dayItem = item.getDay3();

                                l1Day3.setVisibility(View.VISIBLE);
                                l2Day3.setVisibility(View.VISIBLE);

                                tvForcastMiseNotData3.setVisibility(View.INVISIBLE);
                                tvForcastTotalNotData3.setVisibility(View.INVISIBLE);
                                llayoutForDay03WeatherForcast.setVisibility(View.VISIBLE);

                                if (dayItem.getStr_date() != null) {
                                    String strDate = dayItem.getStr_date();
                                    String d01 = getNextDay(strDate, 0);
                                    tvDay03.setText(d01);
                                }
                                int intDay_pm10 = dayItem.getDay_pm10();
                                int intDay_pm25 = dayItem.getDay_pm25();

                                if(intDay_pm10 > -1 && intDay_pm25 > -1 ) {
                                    ivDay03MiseStatus1.setBackgroundResource(getWEatherForcastResource(intDay_pm10));
                                    tvDay03MiseDustPm10.setText(getWEatherForcast(ctx, intDay_pm10));
                                    tvDay03MiseDustPm10.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm10)));
                                    loadingStart2(ivDay03MiseStatus1);
                                    ivDay03MiseStatus2.setBackgroundResource(getWEatherForcastResource(intDay_pm25));
                                    tvDay03MiseDustPm25.setText(getWEatherForcast(ctx, intDay_pm25));
                                    tvDay03MiseDustPm25.setTextColor(ContextCompat.getColor(ctx, getWEatherForcastColor(intDay_pm25)));
                                    loadingStart2(ivDay03MiseStatus2);
                                } else {
                                    llayoutForDay03WeatherForcast.setVisibility(View.INVISIBLE);
                                    l1Day3.setVisibility(View.INVISIBLE);
                                    l2Day3.setVisibility(View.INVISIBLE);

                                    tvForcastMiseNotData3.setVisibility(View.VISIBLE);
                                    tvForcastTotalNotData3.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llayoutForDay03WeatherForcast.setVisibility(View.INVISIBLE);
                                l1Day3.setVisibility(View.INVISIBLE);
                                l2Day3.setVisibility(View.INVISIBLE);

                                tvForcastMiseNotData3.setVisibility(View.VISIBLE);
                                tvForcastTotalNotData3.setVisibility(View.VISIBLE);
                            }
                        } catch (Throwable e) {
                            // Any failure while drawing replaces the page with the no-data pane;
                            // the stored response stays in AppData.
                            e.printStackTrace();
                            llayoutForNoData.setVisibility(View.VISIBLE);
                            llayoutForContentGroup.setVisibility(View.GONE);
                        }
                    } else {
                        llayoutForNoData.setVisibility(View.VISIBLE);
                        llayoutForContentGroup.setVisibility(View.GONE);
                    }

                } else {
                    // A false result stores nothing, and the previously cached response for this
                    // position stays in AppData.
                    llayoutForNoData.setVisibility(View.VISIBLE);
                    llayoutForContentGroup.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                llayoutForNoData.setVisibility(View.VISIBLE);
                llayoutForContentGroup.setVisibility(View.GONE);
            }

            // Runs on every outcome, including a false result or a parse error.
            rlyWeatherLoading.setVisibility(View.GONE);
            llayoutForWeatherGroup.setVisibility(View.VISIBLE);
            // The fetch time is saved even when the reply failed. A response cached earlier is
            // then replayed for twenty minutes, unless another page has a later hour.
            setMiseUpdateTime();
        }
    };


    // false when the date is today or later
    private boolean isDayCheck(String strDate) {
        // Missing text, or text without a dash, counts as past and returns true.
        boolean isCheck = false;
        if (strDate != null && strDate.length() > 0) {
            if (strDate.indexOf("-") != -1) {
                String date[] = strDate.split("-");
                Calendar calDay = Calendar.getInstance();
                Calendar calNow = Calendar.getInstance();
                calDay.setTimeInMillis(0);
                calDay.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]));
                SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
                // Both days are formatted as yyyy-MM-dd so that the equality test below compares
                // dates only.
                String dateStr = sdfOut.format(calDay.getTimeInMillis());
                String dateStr2 = sdfOut.format(calNow.getTimeInMillis());

                // calDay is set to midnight, so today's date would fall before calNow; the string
                // equality keeps today from counting as past. Dates after today pass through
                // calNow.before(calDay).
                if (dateStr.equals(dateStr2) || calNow.before(calDay)) {
                    isCheck = false;
                } else {
                    isCheck = true;
                }
            } else {
                isCheck = true;
            }
        } else {
            isCheck = true;
        }
        return isCheck;
    }

    private String getNextDay(String strDate, int nPos) {
        // Formats the date, moved by nPos days, as month/day, a line break and the weekday name.
        // Every call here passes 0. For month 03, day 07 it gives "3/7" and then the weekday. Text
        // without a dash gives an empty string.
        String strTemp = "";
        if (strDate != null && strDate.length() > 0) {
            if (strDate.indexOf("-") != -1) {
                String date[] = strDate.split("-");
                Calendar calNode = Calendar.getInstance();

                calNode.setTimeInMillis(0);
                calNode.set(Integer.valueOf(date[0]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]));
                // Adding days to DAY_OF_MONTH rolls over into the next month and year as Calendar
                // normally does.
                calNode.add(Calendar.DAY_OF_MONTH, nPos);

                switch (calNode.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY:
                        strTemp = ctx.getString(R.string.common_107) + "";
                        break;
                    case Calendar.TUESDAY:
                        strTemp = ctx.getString(R.string.common_108) + "";
                        break;
                    case Calendar.WEDNESDAY:
                        strTemp = ctx.getString(R.string.common_109) + "";
                        break;
                    case Calendar.THURSDAY:

                        strTemp = ctx.getString(R.string.common_110) + "";
                        break;
                    case Calendar.FRIDAY:
                        strTemp = ctx.getString(R.string.common_111) + "";
                        break;
                    case Calendar.SATURDAY:
                        strTemp = ctx.getString(R.string.common_112) + "";
                        break;
                    case Calendar.SUNDAY:
                        strTemp = ctx.getString(R.string.common_113) + "";
                        break;
                }
                // MONTH is zero-based, so one is added back for display.
                strTemp = (calNode.get(Calendar.MONTH) + 1) + "/" + calNode.get(Calendar.DAY_OF_MONTH) + "\n" + strTemp;
            }
        }
        return strTemp;
    }

    private void loadingEnd(View v) {
        // Plays the out animation on a view. The listener callbacks are empty.
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim_out);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(a);
    }

    private void loadingStart(View view) {
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim2);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Alpha is reset to fully opaque before the animation, so a view left transparent is
        // visible while it plays.
        view.setAlpha(1f);
        view.startAnimation(a);
    }

    private void loadingStart2(View view) {
        // Same animation and steps as loadingStart; the gauges and forecast icons call this one.
        Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim2);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.setAlpha(1f);
        view.startAnimation(a);
    }
}
