/*
 * Shows a dust-reading screen styled as a dialog. It takes a dust value, a mode (0 or 1) and a
 * flag choosing a 4-stage or 8-stage gauge from the launching Intent, then fills the title, grade
 * text, colours, background image and number from them. requestDegree turns the value into a fixed
 * rotation for a gauge arrow by walking hard-coded bands, each starting from the base angle
 * mDegree. All of this happens once in onCreate. Both buttons close the screen after a short
 * delay.
 */
package handa.health.corona.dialog;

import android.content.Context;
import android.content.Intent;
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
import handa.health.corona.activity.BaseActivity;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.SharedPreference;
import handa.health.corona.util.WeatherInfoUtil;

/**
 * Extends the app's BaseActivity rather than Dialog, so it is started with an Intent and its
 * dialog look comes from the dialog_mise_info layout.
 */
public class MiseInfoAlertDialog extends BaseActivity {
    /**
     * Arrow angle for a reading of 0. Every angle requestDegree returns is this value plus a band
     * offset, so changing it turns the whole gauge, e.g. a result of mDegree + 230 is 470 degrees,
     * one full turn plus 110.
     */
    int mDegree = 240;

    private Context ctx;

    private TextView tvTitle;
    private ImageView ivBgMise;

    private ImageView ivArrowRotate;
    private TextView tvDustValue;
    private TextView tvMiseStatus;

    private ImageButton btnClose;
    private Button btnOk;

    /**
     * Stays 0 when the Intent has no "dust" extra, which points the arrow at mDegree and shows
     * "0".
     */
    int dust = 0;
    /**
     * Selects the scale: 0 and 1 are handled, and any other value leaves the title, status text
     * and background unset and the arrow at mDegree.
     */
    int dust_mode = 0;

    /**
     * True selects the 8-stage background and the finer 8-stage angle table; false selects the
     * 4-stage ones.
     */
    private boolean is8st = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.dialog_mise_info);

        // Each extra is read only if present, so a missing key keeps the field's default instead
        // of using getInt's fallback.
        Intent intent = getIntent();
        if (intent.hasExtra("dust")) {
            dust = intent.getExtras().getInt("dust");
        }
        if (intent.hasExtra("dust_mode")) {
            dust_mode = intent.getExtras().getInt("dust_mode");
        }
        if (intent.hasExtra("check_mise_dust_who")) {
            // The stage flag comes only from the Intent extra; the stored preference with the same
            // key is only logged below.
            is8st = intent.getExtras().getBoolean("check_mise_dust_who");
        }
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBgMise = (ImageView) findViewById(R.id.ivBgMise);

        ivArrowRotate = (ImageView) findViewById(R.id.ivArrowRotate);
        tvDustValue = (TextView) findViewById(R.id.tvDustValue);
        tvMiseStatus = (TextView) findViewById(R.id.tvMiseStatus);

        btnClose = (ImageButton) findViewById(R.id.btnClose);
        btnOk = (Button) findViewById(R.id.btnOk);

        // The arrow is rotated before any text is set, and the angle depends only on the three
        // values read from the Intent.
        ivArrowRotate.setRotation(requestDegree(is8st, dust, dust_mode));
        // Logs the stored preference next to the Intent flag, so a mismatch between the two shows
        // up in the log.
        LogUtil.e(" check_mise_dust_who :" + SharedPreference.getBooleanSharedPreference(ctx, "check_mise_dust_who") +", is8st" + is8st);

        // Each case sets the title, the grade text and its colour, and picks one of two
        // backgrounds by is8st, so each mode pairs with exactly one colour helper and one pair of
        // drawables.
        switch (dust_mode) {
            case 0:
                tvTitle.setText("미세먼지");
                // The grade text and both text colours come from the same dust value, so the label
                // and the number always share one colour.
                tvMiseStatus.setText(WeatherInfoUtil.getParticulateMatterGrade(MiseInfoAlertDialog.this, dust));
                tvMiseStatus.setTextColor(ContextCompat.getColor(MiseInfoAlertDialog.this, WeatherInfoUtil.getMiseDustPm10Color(MiseInfoAlertDialog.this, dust)));
                tvDustValue.setTextColor(ContextCompat.getColor(MiseInfoAlertDialog.this, WeatherInfoUtil.getMiseDustPm10Color(MiseInfoAlertDialog.this, dust)));
                // The background must match the table requestDegree used for is8st, or the arrow
                // would point at the wrong segment of the drawn gauge.
                if (!is8st) {
                    ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_4st_pm10);
                } else {
                    ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_8st_pm10);
                }
                break;
            case 1:
                // Mode 1 mirrors mode 0 but uses the other grade and colour helpers and the other
                // pair of backgrounds.
                tvTitle.setText("초 미세먼지");
                tvMiseStatus.setText(WeatherInfoUtil.getFineParticulateMatterGrade(MiseInfoAlertDialog.this, dust));
                tvMiseStatus.setTextColor(ContextCompat.getColor(MiseInfoAlertDialog.this, WeatherInfoUtil.getMiseDustPm25Color(MiseInfoAlertDialog.this, dust)));
                tvDustValue.setTextColor(ContextCompat.getColor(MiseInfoAlertDialog.this, WeatherInfoUtil.getMiseDustPm25Color(MiseInfoAlertDialog.this, dust)));
                if (!is8st) {
                    ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_4st_pm25);
                } else {
                    ivBgMise.setBackgroundResource(R.drawable.ic_bg_mise_8st_pm25);
                }
                break;
        }

        // Concatenating with "" passes a String; TextView.setText(int) would instead treat the
        // number as a string resource id.
        tvDustValue.setText("" +dust);

        // Both buttons do the same thing: wait 300 ms, then finish.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Handler created with no arguments uses the looper of the current thread, which
                // is the main thread inside onClick, so finish runs on the UI thread after the
                // delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any Throwable from finish is caught and printed, so a failing close
                            // leaves the activity open instead of crashing.
                            finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            finish();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }, 300);
            }
        });
    }

    // Maps the dust value to the gauge arrow's rotation for the selected scale (4- or 8-stage).
    private int requestDegree(boolean is8th, int dust, int dustMode) {

        // Every branch returns, so case 0 never falls through into case 1. Within a band, the
        // exact lower endpoint gets its own angle, inner sub-ranges step upward, and the else
        // catches the upper endpoint. Example: 4-stage mode 0, dust 45 is in 31..80, is not 31, is
        // not below 42, is below 54, so the result is 240 + 82 = 322.
        switch (dustMode) {
            case 0: //미세먼지
                if (!is8th) {
                    // 4-stage mode 0 bands are 0..30, 31..80, 81..150 and 151 upward. Each band
                    // ends on a round offset (50, 120, 190), and the next band starts a few
                    // degrees higher (54, 124, 210).
                    if (dust >= 0 && dust <= 30) {
                        if (dust == 0) {
                            return mDegree;
                        } else {
                            if (dust > 0 && dust < 7) {
                                return mDegree + 13;
                            } else if (dust >= 7 && dust < 16) {
                                return mDegree + 26;
                            } else {
                                if (dust >= 16 && dust < 23) {
                                    return mDegree + 39;
                                } else if (dust >= 23 && dust < 30) {
                                    return mDegree + 45;
                                } else {
                                    // Only dust == 30 reaches here, since the branch above covers
                                    // 23..29, giving 240 + 50 = 290.
                                    return mDegree + 50;
                                }
                            }
                        }
                    } else if (dust >= 31 && dust <= 80) {
                        if (dust == 31) {
                            return mDegree + 54;
                        } else {
                            if (dust > 31 && dust < 42) {
                                return mDegree + 68;
                            } else if (dust >= 42 && dust < 54) {
                                return mDegree + 82;
                            } else {
                                if (dust >= 54 && dust < 66) {
                                    return mDegree + 96;
                                } else if (dust >= 66 && dust < 80) {
                                    return mDegree + 110;
                                } else {
                                    // Only dust == 80 reaches here, giving the band's top angle
                                    // 240 + 120 = 360.
                                    return mDegree + 120;
                                }
                            }
                        }
                    } else if (dust >= 81 && dust <= 150) {
                        if (dust == 81) {
                            return mDegree + 124;
                        } else {
                            if (dust > 81 && dust < 100) {
                                return mDegree + 131;
                            } else if (dust >= 100 && dust < 119) {
                                return mDegree + 148;
                            } else {
                                if (dust >= 119 && dust < 139) {
                                    return mDegree + 165;
                                } else if (dust >= 139 && dust < 150) {
                                    return mDegree + 182;
                                } else {
                                    return mDegree + 190;
                                }
                            }
                        }
                    } else if (dust >= 151) {
                        // Every value of 151 or more shares one angle, 240 + 210 = 450, so the
                        // arrow stops moving past this point.
                        return mDegree + 210;
                    } else {
                        // Only negative values reach here, and they show the same angle as 0.
                        return mDegree;
                    }
                } else {
                    // The 8-stage table splits the same range into narrower bands (0..15, 16..30,
                    // 31..40, 41..50, 51..75, 75..100, 101..150, 151+) with smaller steps, so a
                    // given value usually lands on a different angle than in the 4-stage table.
                    if (dust >= 0 && dust <= 15) {
                        if (dust == 0) {
                            return mDegree;
                        } else {
                            if (dust > 0 && dust < 5) {
                                return mDegree + 7;
                            } else if (dust >= 5 && dust < 11) {
                                return mDegree + 14;
                            } else {
                                if (dust >= 11 && dust < 15) {
                                    return mDegree + 21;
                                } else {
                                    return mDegree + 27;
                                }
                            }
                        }
                    } else if (dust >= 16 && dust <= 30) {
                        if (dust == 16) {
                            return mDegree + 30;
                        } else {
                            if (dust > 16 && dust < 21) {
                                return mDegree + 37;
                            } else if (dust >= 21 && dust < 26) {
                                return mDegree + 43;
                            } else {
                                if (dust >= 26 && dust < 30) {
                                    return mDegree + 49;
                                } else {
                                    return mDegree + 55;
                                }
                            }
                        }
                    } else if (dust >= 31 && dust <= 40) {
                        if (dust == 31) {
                            return mDegree + 60;
                        } else {
                            if (dust > 31 && dust < 34) {
                                return mDegree + 66;
                            } else if (dust >= 34 && dust < 38) {
                                return mDegree + 73;
                            } else {
                                if (dust >= 38 && dust < 40) {
                                    return mDegree + 79;
                                } else {
                                    return mDegree + 85;
                                }
                            }
                        }
                    } else if (dust >= 41 && dust <= 50) {
                        if (dust == 41) {
                            return mDegree + 90;
                        } else {
                            if (dust > 41 && dust < 44) {
                                return mDegree + 98;
                            } else if (dust >= 44 && dust < 48) {
                                return mDegree + 105;
                            } else {
                                if (dust >= 48 && dust < 50) {
                                    return mDegree + 112;
                                } else {
                                    return mDegree + 120;
                                }
                            }
                        }
                    } else if (dust >= 51 && dust <= 75) {
                        // Within 51..75, dust 51 maps to +125, 52..55 to +129, 56..60 to +134,
                        // 61..68 to +138, 69 to +144, and 70..75 to +150.
                        if (dust == 51) {
                            return mDegree + 125;
                        } else {
                            if (dust > 51 && dust < 56) {
                                return mDegree + 129;
                            } else if (dust >= 56 && dust < 61) {
                                return mDegree + 134;
                            } else {
                                if (dust >= 61 && dust < 69) {
                                    return mDegree + 138;
                                } else if (dust >= 69 && dust < 70) {
                                    return mDegree + 144;
                                } else {
                                    return mDegree + 150;
                                }
                            }
                        }
                    } else if (dust >= 75 && dust <= 100) {
                        // dust == 75 is already caught by the 51..75 band above, so this band is
                        // reached only from 76 to 100. For example, 80 is above 75 and below 83,
                        // so it maps to 240 + 161 = 401.
                        if (dust == 75) {
                            return mDegree + 155;
                        } else {
                            if (dust > 75 && dust < 83) {
                                return mDegree + 161;
                            } else if (dust >= 83 && dust < 92) {
                                return mDegree + 169;
                            } else {
                                if (dust >= 92 && dust < 100) {
                                    return mDegree + 174;
                                } else {
                                    return mDegree + 180;
                                }
                            }
                        }
                    } else if (dust >= 101 && dust <= 150) {
                        if (dust == 101) {
                            return mDegree + 184;
                        } else {
                            if (dust > 101 && dust < 119) {
                                return mDegree + 192;
                            } else if (dust >= 119 && dust < 137) {
                                return mDegree + 197;
                            } else {
                                if (dust >= 137 && dust < 150) {
                                    return mDegree + 205;
                                } else {
                                    return mDegree + 210;
                                }
                            }
                        }
                    } else if (dust >= 151) {
                        // The 8-stage mode 0 ceiling is 240 + 230 = 470, 20 degrees further than
                        // the 4-stage ceiling.
                        return mDegree + 230;
                    } else {
                        return mDegree;
                    }
                }
            // Mode 1 uses lower band limits than mode 0. In the 4-stage table, 15, 35 and 75 end
            // bands at the same angles that 30, 80 and 150 reach in mode 0 (50, 120, 180), but 76
            // and above jump straight to +220.
            case 1: //초미세먼지
                if (!is8th) {
                    if (dust >= 0 && dust <= 15) {
                        if (dust == 0) {
                            return mDegree;
                        } else {
                            if (dust > 0 && dust < 3) {
                                return mDegree + 10;
                            } else if (dust >= 3 && dust < 7) {
                                return mDegree + 20;
                            } else {
                                if (dust >= 7 && dust < 11) {
                                    return mDegree + 30;
                                } else if (dust >= 11 && dust < 15) {
                                    return mDegree + 40;
                                } else {
                                    // Only dust == 15 reaches here, since 11..14 returns +40
                                    // above.
                                    return mDegree + 50;
                                }
                            }

                        }
                    } else if (dust >= 16 && dust <= 35) {
                        if (dust == 16) {
                            return mDegree + 54;
                        } else {
                            if (dust > 16 && dust < 20) {
                                return mDegree + 68;
                            } else if (dust >= 20 && dust < 25) {
                                return mDegree + 82;
                            } else {
                                if (dust >= 25 && dust < 30) {
                                    return mDegree + 96;
                                } else if (dust >= 30 && dust < 35) {
                                    return mDegree + 110;
                                } else {
                                    return mDegree + 120;
                                }
                            }
                        }
                    } else if (dust >= 36 && dust <= 75) {
                        if (dust == 36) {
                            return mDegree + 124;
                        } else {
                            if (dust > 36 && dust < 45) {
                                return mDegree + 136;
                            } else if (dust >= 45 && dust < 54) {
                                return mDegree + 148;
                            } else {
                                if (dust >= 54 && dust < 64) {
                                    return mDegree + 160;
                                } else if (dust >= 64 && dust < 75) {
                                    return mDegree + 172;
                                } else {
                                    // Only dust == 75 reaches here, giving 240 + 180 = 420, the
                                    // same as 100 in the 8-stage mode 0 table.
                                    return mDegree + 180;
                                }
                            }
                        }
                    } else if (dust >= 76) {
                        // Any reading of 76 or more maps to 240 + 220 = 460 in the 4-stage mode 1
                        // table.
                        return mDegree + 220;
                    } else {
                        return mDegree;
                    }
                } else {
                    // 8-stage mode 1 bands are 0..8, 9..15, 16..20, 21..25, 26..37, 38..50, 51..75
                    // and 76+. Example: dust 12 falls in 9..15, is not 9 and not 10, and is below
                    // 13, so it maps to 240 + 40 = 280.
                    if (dust >= 0 && dust <= 8) {
                        if (dust == 0) {
                            return mDegree;
                        } else {
                            if (dust > 0 && dust < 3) {
                                return mDegree + 7;
                            } else if (dust >= 3 && dust < 6) {
                                return mDegree + 15;
                            } else {
                                if (dust >= 6 && dust < 8) {
                                    return mDegree + 22;
                                } else {
                                    return mDegree + 30;
                                }
                            }

                        }
                    } else if (dust >= 9 && dust <= 15) {
                        if (dust == 9) {
                            return mDegree + 32;
                        } else {
                            if (dust > 9 && dust < 11) {
                                return mDegree + 35;
                            } else if (dust >= 11 && dust < 13) {
                                return mDegree + 40;
                            } else {
                                if (dust >= 13 && dust < 15) {
                                    return mDegree + 48;
                                } else {
                                    return mDegree + 55;
                                }
                            }
                        }
                    } else if (dust >= 16 && dust <= 20) {
                        if (dust == 16) {
                            return mDegree + 57;
                        } else {
                            // The 16..20 band has only three outcomes: 16 gives +57, 17..19 give
                            // +70, and 20 gives +84.
                            if (dust > 16 && dust < 20) {
                                return mDegree + 70;
                            } else {
                                return mDegree + 84;
                            }
                        }
                    } else if (dust >= 21 && dust <= 25) {
                        if (dust == 21) {
                            return mDegree + 90;
                        } else {
                            // Since 21 is handled above, this covers 22..24 at +102. The else
                            // catches only 25 at +118, the same angle as 26 in the next band.
                            if (dust >= 22 && dust < 25) {
                                return mDegree + 102;
                            } else {
                                return mDegree + 118;
                            }
                        }
                    } else if (dust >= 26 && dust <= 37) {
                        if (dust == 26) {
                            return mDegree + 118;
                        } else {
                            if (dust > 26 && dust < 30) {
                                return mDegree + 126;
                            } else if (dust >= 30 && dust < 34) {
                                return mDegree + 134;
                            } else {
                                if (dust >= 34 && dust < 37) {
                                    return mDegree + 140;
                                } else {
                                    return mDegree + 150;
                                }
                            }
                        }
                    } else if (dust >= 38 && dust <= 50) {
                        if (dust == 38) {
                            return mDegree + 153;
                        } else {
                            if (dust > 38 && dust < 41) {
                                return mDegree + 160;
                            } else if (dust >= 41 && dust < 45) {
                                return mDegree + 168;
                            } else {
                                if (dust >= 45 && dust < 48) {
                                    return mDegree + 172;
                                } else if (dust >= 48 && dust < 50) {
                                    return mDegree + 175;
                                } else {
                                    return mDegree + 180;
                                }
                            }
                        }
                    } else if (dust >= 51 && dust <= 75) {
                        if (dust == 51) {
                            return mDegree + 184;
                        } else {
                            if (dust > 51 && dust < 59) {
                                return mDegree + 190;
                            } else if (dust >= 59 && dust < 67) {
                                return mDegree + 198;
                            } else {
                                if (dust >= 67 && dust < 75) {
                                    return mDegree + 205;
                                } else {
                                    return mDegree + 210;
                                }
                            }
                        }
                    } else if (dust >= 76) {
                        // Readings of 76 or more share the 8-stage ceiling of 240 + 230 = 470,
                        // matching the mode 0 8-stage ceiling.
                        return mDegree + 230;
                    } else {
                        return mDegree;
                    }
                }
            // An unknown mode returns the base angle, which matches the screen showing no title or
            // grade for such a mode.
            default:
                return mDegree;
        }

    }

    /**
     * Returns a new bitmap holding the source turned by angle degrees around the origin, and
     * leaves the source unchanged.
     */
    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap with a rotation matrix sizes the result to the rotated bounds, so for
        // angles other than multiples of 90 the output is larger than the source. The final true
        // turns on filtering for smoother edges.
        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }
}
