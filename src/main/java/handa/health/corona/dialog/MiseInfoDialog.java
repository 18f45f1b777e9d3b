/*
 * Shows a dialog for one dust reading. The constructor picks the pollutant by check: 1 uses the
 * PM2.5 helpers and drawables, 0 the PM10 ones. It fills the title, grade text and colours from
 * WeatherInfoUtil, then rotates an arrow image to an angle computed by requestDegree. The boolean
 * preference "check_mise_dust_who" chooses between the 8-step and 4-step scales for both the arrow
 * angle and the background image. The close and OK buttons each wait 300 ms, record the choice in
 * _isOk and dismiss, so isOk() reports which button closed the dialog.
 */
package handa.health.corona.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import handa.health.corona.R;
import handa.health.corona.base.BaseDialog;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.WeatherInfoUtil;

import tordalix.app.libs.HALApplication;

public class MiseInfoDialog extends BaseDialog {

    /**
     * Kept for the preference reads and WeatherInfoUtil calls, which all need a Context.
     */
    private Context ctx;
    private TextView tvTitle;
    private ImageView ivArrowRotate, ivBgMise;
    private TextView tvDustValue, tvMiseStatus;
    private ImageButton btnClose;
    private Button btnOk;

    /**
     * False until the OK button's delayed runnable runs; the close button writes false.
     */
    private boolean _isOk;

    /**
     * Base angle of the arrow; requestDegree adds a value-scaled offset to it, and the same 240 is
     * its fallback when no band matches.
     */
    int mDegree = 240;

    /**
     * val is both the number shown and the gauge input. Any check other than 1 or 0 leaves the
     * title, grade, colours and background as the layout defines them, with the arrow at 240.
     */
    public MiseInfoDialog(Context context, int check, int val) {
        super(context, R.style.handa_AppCompat_Translucent_Notitle3);
        ctx = context;
        HALApplication.setnStatusColor(R.color.color_status_bar);
        setContentView(R.layout.dialog_mise_info);

        tvTitle = findViewById(R.id.tvTitle);
        ivBgMise = findViewById(R.id.ivBgMise);
        ivArrowRotate = findViewById(R.id.ivArrowRotate);
        tvDustValue = findViewById(R.id.tvDustValue);
        tvMiseStatus = findViewById(R.id.tvMiseStatus);
        btnClose = findViewById(R.id.btnClose);
        btnOk = findViewById(R.id.btnOk);

        // 화살표
        ivArrowRotate.setRotation(requestDegree(SharedPreference.getDefaultBooleanSharedPreference(ctx, "check_mise_dust_who"), val, check));

        String str_grade = "-";

        // 초미세먼지
        if(check == 1) {
            tvTitle.setText("초 미세먼지");
            str_grade = WeatherInfoUtil.getFineParticulateMatterGrade(ctx, val);
            tvMiseStatus.setText(str_grade);
            // The same WeatherInfoUtil colour resource tints both the grade text and the numeric
            // value, so the two match.
            tvMiseStatus.setTextColor(ContextCompat.getColor(ctx, WeatherInfoUtil.getMiseDustPm25Color(ctx, val)));
            tvDustValue.setTextColor(ContextCompat.getColor(ctx, WeatherInfoUtil.getMiseDustPm25Color(ctx, val)));

            // The flag picks the background that matches the arrow's scale: false gives the 4-step
            // image, true the 8-step one.
            if(!SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who")) {
                ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_4st_pm25);
            }
            else {
                ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_8st_pm25);
            }
        }
        // 미세먼지
        else if(check == 0) {
            tvTitle.setText("미세먼지");
            str_grade = WeatherInfoUtil.getParticulateMatterGrade(ctx, val);
            tvMiseStatus.setText(str_grade);
            tvMiseStatus.setTextColor(ContextCompat.getColor(ctx, WeatherInfoUtil.getMiseDustPm10Color(ctx, val)));
            tvDustValue.setTextColor(ContextCompat.getColor(ctx, WeatherInfoUtil.getMiseDustPm10Color(ctx, val)));

            if(!SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who")) {
                ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_4st_pm10);
            }
            else {
                ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_8st_pm10);
            }

        }


        // 미세먼지 값 텍스트 수정
        tvDustValue.setText(""+val);

        // 버튼 event 처리 하기
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Handler built on the click thread posts back to that looper, so the 300 ms
                // delayed runnable runs on the UI thread where dismiss() is allowed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // _isOk is written before dismiss() so anything triggered by the dismissal
                        // already sees the final choice.
                        _isOk = false;
                        // Any Throwable from dismiss() is printed and swallowed so the delayed
                        // callback cannot crash the app.
                        try {
                            dismiss();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        });

        // Mirrors the close button but records true before dismissing.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        _isOk = true;
                        try {
                            dismiss();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        });

    }

    /**
     * Dialog calls onCreate when it is first created or shown, after the constructor, so the
     * HALApplication call is repeated at that point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HALApplication.setnStatusColor(R.color.color_status_bar);
    }



    // 측정값 구간별로 화살표 회전 각도 계산 (해당 구간이 없으면 240)
    private int requestDegree(boolean is8, int val, int check) {
        // Fallback for a negative value or a check other than 0 or 1; every non-negative value
        // falls into some band of each scale.
        int ndeg = 240;

        // 미세먼지
        if(check == 0) {
            // 8단계
            if(is8) {
                // Each band multiplies the whole value rather than its offset within the band, so
                // only the slope changes between bands; val 10 here gives 240 + 20 = 260.
                if(val >= 0 && val <= 15) {
                    ndeg = (int) (mDegree + (val * 2.0));
                }
                else if(val >= 16 && val <= 30) {
                    ndeg = (int) (mDegree + (val * 2.0));
                }
                else if(val >= 31 && val <= 40) {
                    ndeg = (int) (mDegree + (val * 2.25));
                }
                else if(val >= 41 && val <= 50) {
                    // The int cast truncates: val 41 gives 240 + 98.4 = 338.4, stored as 338.
                    ndeg = (int) (mDegree + (val * 2.4));
                }
                else if(val >= 51 && val <= 75) {
                    ndeg = (int) (mDegree + (val * 2.0));
                }
                else if(val >= 75 && val <= 100) {
                    ndeg = (int) (mDegree + (val * 1.8));
                }
                else if(val >= 101 && val <= 150) {
                    ndeg = (int) (mDegree + (val * 1.4));
                }
                else if(val >= 150) {
                    // No upper clamp: val 200 gives 240 + 320 = 560, which setRotation draws the
                    // same as 200 degrees.
                    ndeg = (int) (mDegree + (val * 1.6));
                }
                // 4단계
            } else {

                if(val >= 0 && val <= 30) {
                    ndeg = (int) (mDegree + (val * 2.0));
                }
                else if(val >= 31 && val <= 80) {
                    // Worked example: val 50 gives 240 + 75 = 315.
                    ndeg = (int) (mDegree + (val * 1.5));
                }
                else if(val >= 81 && val <= 150) {
                    ndeg = (int) (mDegree + (val * 1.2));
                }
                else if(val >= 151) {
                    ndeg = (int) (mDegree + (val * 1.6));
                }
            }
        }
        // 초미세먼지
        else if(check == 1) {
            // 8단계
            if(is8) {
                if(val >= 0 && val <= 8) {
                    // The finer PM2.5 scale turns faster per unit: val 8 gives 240 + 30 = 270.
                    ndeg = (int) (mDegree + (val * 3.75));
                }
                else if(val >= 9 && val <= 15) {
                    ndeg = (int) (mDegree + (val * 4.0));
                }
                else if(val >= 16 && val <= 20) {
                    ndeg = (int) (mDegree + (val * 4.5));
                }
                else if(val >= 21 && val <= 25) {
                    ndeg = (int) (mDegree + (val * 4.8));
                }
                else if(val >= 26 && val <= 37) {
                    // This slope is 150/37, so val 37 lands 150 degrees past the base.
                    ndeg = (int) (mDegree + (val * 4.054054054054054));
                }
                else if(val >= 38 && val <= 50) {
                    ndeg = (int) (mDegree + (val * 4.2));
                }
                else if(val >= 51 && val <= 75) {
                    ndeg = (int) (mDegree + (val * 3.2));
                }
                else if(val >= 76) {
                    ndeg = (int) (mDegree + (val * 3.6));
                }
                // 4단계 pm25
            } else {

                if(val >= 0 && val <= 15) {
                    ndeg = (int) (mDegree + (val * 4.0));
                }
                else if(val >= 16 && val <= 35) {
                    // val 20 gives 240 + 68.57..., truncated to 308.
                    ndeg = (int) (mDegree + (val * 3.4285714285714284));
                }
                else if(val >= 36 && val <= 75) {
                    ndeg = (int) (mDegree + (val * 2.4));
                }
                else if(val >= 76) {
                    ndeg = (int) (mDegree + (val * 3.2));
                }

            }
        }
        return ndeg;
    }

    /**
     * Returns a new bitmap of src rotated by degree with filtering on; for angles that are not
     * multiples of 90 the result is larger, sized to the rotated bounds.
     */
    private Bitmap rotateImage(Bitmap src, float degree) {

        // Matrix 객체 생성
        Matrix matrix = new Matrix();
        // 회전 각도 셋팅
        matrix.postRotate(degree);
        // 이미지와 Matrix 를 셋팅해서 Bitmap 객체 생성
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * True only when the OK button's delayed runnable has run; false before any button acts or
     * after close.
     */
    public boolean isOk() {
        return _isOk;
    }

}
