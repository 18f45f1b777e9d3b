/*
 * Shows one banner image under a title. The image URL and the title come from the "l_url" and
 * "title" extras; without them the URL stays empty and the title keeps its default. initController
 * sets the title and makes back close the screen. It then asks ViewUtil to size the image view
 * against the root layout, and loads the bitmap into the view with Glide.
 */
package handa.health.corona.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import handa.health.corona.R;
import handa.health.corona.util.LogUtil;
import handa.health.corona.util.ViewUtil;

public class BannerDetailActivity extends BaseActivity {
    /**
     * Defaults used when the launching intent lacks the matching extras.
     */
    private String l_url = "", l_title = "무료 광고";
    private RelativeLayout btnBack, llayoutForRoot;
    private TextView tvTitle;
    private ImageView ivBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_detail);
        Intent intent = getIntent();
        if (intent.hasExtra("l_url"))
            l_url = intent.getExtras().getString("l_url");
        if(intent.hasExtra("title"))
            l_title = intent.getExtras().getString("title");

        init();
        initController();
    }

    private void init(){
        btnBack = findViewById(R.id.btnBack);
        tvTitle = findViewById(R.id.tvTitle);
        ivBanner = findViewById(R.id.ivBanner);
        llayoutForRoot = findViewById(R.id.llayoutForRoot);
    }

    private void initController(){
        tvTitle.setText(l_title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // post queues the sizing to run on the UI thread after the view is attached, so the root
        // layout and image view have their laid-out sizes when ViewUtil runs.
        ivBanner.post(new Runnable() {
            @Override
            public void run() {
                ViewUtil.requestViewSize(BannerDetailActivity.this, llayoutForRoot, ivBanner, 0);
            }
        });

        // Both listener callbacks return false, so Glide goes on with its normal handling: on
        // success it sets the bitmap into ivBanner, and on failure it applies its usual failure
        // handling. The listener only adds a log line on success.
        Glide.with(this).asBitmap().load(l_url).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                LogUtil.d("Glide onResourceReady  is Ok");
                return false;
            }
        }).into(ivBanner);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
