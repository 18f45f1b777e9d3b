/*
 * A settings panel that inflates its layout into itself and turns menu taps into calls on a
 * host-supplied SettingMenuListener. The constructor only finds the views, and setupUI must run
 * afterwards to load the stored switch state, show the app version and attach every click handler.
 * Each handler does nothing but persist state when no listener has been set. The switch value is
 * kept in shared preferences under one key. Each toggle writes it, and so do the close, help and
 * setting taps and updateWHO, so the stored value follows the switch.
 */
package handa.health.corona.activity.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import handa.health.corona.R;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.SwitchButton;
import handa.health.corona.util.Util;

public class SettingViewLayout extends LinearLayout {
    private Context ctx;
    private SettingMenuListener settingMenuListener;
    private RecyclerView recyclerView;
    private LinearLayout btnMenu01, btnMenu02, btnMenu03, btnMenu04;
    private LinearLayout btnMenu05, btnMenu06, btnMenu07, btnMenu08;
    private LinearLayout btnMenu09, btnMenu10, btnMenu11, btnMenu12;
    private RelativeLayout btnClose;
    private LinearLayout btnTerms;
    private TextView tvVersion;
    private SwitchButton sbMiseWHO;

    /**
     * Callbacks the host implements to carry out navigation. Each click handler in setupUI calls
     * at most one of them and skips the call when no listener is set.
     */
    public interface SettingMenuListener {
        void goSetting();
        void goNotice();
        void goTerms();
        void goLocationInfo(int idx);
        void goAreaSetting();
        void goMise();
        void goMiseHelp();
        void goMoveWeb(String url, String title);
        void goClose();
    }

    /**
     * The layout is inflated with attachToRoot set to true, so its views become children of this
     * view; that is why findViewById can find them right after. No listeners are attached here, so
     * taps do nothing until setupUI runs.
     */
    public SettingViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ctx = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_setting, this, true);

        btnMenu01 = findViewById(R.id.btnMenu01);
        sbMiseWHO = findViewById(R.id.sbMiseWHO);
        btnMenu02 = findViewById(R.id.btnMenu02);
        btnMenu03 = findViewById(R.id.btnMenu03);
        recyclerView = findViewById(R.id.recyclerView);
        btnMenu04 = findViewById(R.id.btnMenu04);
        btnMenu05 = findViewById(R.id.btnMenu05);
        btnClose = findViewById(R.id.btnClose);
        btnMenu06 = findViewById(R.id.btnMenu06);
        btnMenu07 = findViewById(R.id.btnMenu07);
        btnMenu08 = findViewById(R.id.btnMenu08);
        btnMenu09 = findViewById(R.id.btnMenu09);
        btnMenu10 = findViewById(R.id.btnMenu10);
        btnMenu11 = findViewById(R.id.btnMenu11);
        btnMenu12 = findViewById(R.id.btnMenu12);
        btnTerms = findViewById(R.id.btnTerms);
        tvVersion = findViewById(R.id.tvVersion);
    }

    /**
     * Replaces the context kept by the constructor with the one passed in, which all later
     * preference writes use. The switch is set before its change listener is attached, so loading
     * the stored value here does not write it straight back. Calling this again replaces each
     * click listener rather than adding a second one.
     */
    public void setupUI(final Context ctx){
        this.ctx = ctx;
        if(SharedPreference.getBooleanSharedPreference(this.ctx, "check_mise_dust_who")){
            this.sbMiseWHO.setChecked(true);
        }else{
            this.sbMiseWHO.setChecked(false);
        }

        tvVersion.setText("ver " + Util.version(this.ctx));
        // Saves the switch state before asking the host to close, so the stored value matches what
        // the user saw even if the close removes this view.
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreference.putSharedPreference(ctx,"check_mise_dust_who",sbMiseWHO.isChecked());
                if(settingMenuListener != null){
                    settingMenuListener.goClose();
                }
            }
        });

        btnMenu04.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goMise();
                }
            }
        });
        btnTerms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goTerms();
                }
            }
        });

        // Writes the new state on every toggle, whether it comes from a tap on the switch itself
        // or from setChecked in the row handler below.
        sbMiseWHO.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    SharedPreference.putSharedPreference(ctx,"check_mise_dust_who",true);
                }else{
                    SharedPreference.putSharedPreference(ctx,"check_mise_dust_who",false);
                }
            }
        });
        // Tapping the whole row flips the switch. That fires the change listener above, which
        // saves the new value, so this handler does not write it itself.
        btnMenu03.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sbMiseWHO.isChecked()){
                    sbMiseWHO.setChecked(false);
                }else{
                    sbMiseWHO.setChecked(true);
                }
            }
        });

        // Saves the switch state first, so the help screen opened by the host reads the value
        // currently shown.
        btnMenu05.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreference.putSharedPreference(ctx,"check_mise_dust_who",sbMiseWHO.isChecked());
                if(settingMenuListener != null){
                    settingMenuListener.goMiseHelp();
                }
            }
        });
        btnMenu06.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goAreaSetting();
                }
            }
        });

        // Saves the switch state before leaving for the setting screen, as the close and help
        // handlers do.
        btnMenu01.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreference.putSharedPreference(ctx,"check_mise_dust_who",sbMiseWHO.isChecked());
                if(settingMenuListener != null){
                    settingMenuListener.goSetting();
                }
            }
        });
        btnMenu02.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goNotice();
                }
            }
        });

        // The remaining menu rows each pass a fixed address and title to goMoveWeb. How the page
        // is shown is left to the host.
        btnMenu07.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goMoveWeb("https://www.mask-map.example/app/move_local.php","코로나19 이동동선");
                }
            }
        });
        btnMenu08.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goMoveWeb("https://www.mask-map.example/app/corona3-2.php","마스크 현황");
                }
            }
        });
        btnMenu09.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goMoveWeb("https://www.mask-map.example/app/corona3-3.php","선별진료소");
                }
            }
        });
        btnMenu10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goMoveWeb("https://www.mask-map.example/app/corona3-4.php","지역상품권 사용처");
                }
            }
        });
        btnMenu11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goMoveWeb("https://www.mask-map.example/app/corona3-5.php", "실시간 뉴스");
                }
            }
        });
        btnMenu12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingMenuListener != null){
                    settingMenuListener.goMoveWeb("https://www.mask-map.example/app/corona3-6.php", "재난문자");
                }
            }
        });
    }

    /**
     * Lets the host persist the current switch state at any time, for example when the panel is
     * hidden by something other than the close button. It uses the context stored by the
     * constructor or by setupUI.
     */
    public void updateWHO(){
        SharedPreference.putSharedPreference(ctx,"check_mise_dust_who", sbMiseWHO.isChecked());
    }


    /**
     * Passing null turns all navigation callbacks into no-ops. The preference writes in the
     * handlers still happen.
     */
    public void setSettingMenuListener(SettingMenuListener settingMenuListener){
        this.settingMenuListener = settingMenuListener;
    }
}
