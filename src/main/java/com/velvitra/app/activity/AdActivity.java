/*
 * Shows a full-width image decoded from the bundled asset "ad/<img_id>.jpg" and, when the intent
 * carries an ad slot id that AdManager can resolve, hides the default view and loads that ad's
 * image into the same view. The views are bound by ButterKnife in onCreate, and loadAd relies on
 * that binding being done first. The back button closes the screen and then applies the app's
 * transition.
 */
package com.velvitra.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvitra.ad.AdManager;
import com.velvitra.ad.NativeAd2;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.BitmapUtils;
import com.velvitra.utils.DensityUtil;
import com.velvitra.view.AspectImageView;
import com.faceswap.sticker.R;

public class AdActivity extends BaseActivity {
	@BindView(R.id.ad_container)
	LinearLayout mAdView;
	@BindView(R.id.ad_defalut)
	View mAdDefault;
	@BindView(R.id.img_ad)
	AspectImageView mImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		// Binding must come before loadAd, which uses mImage and mAdDefault.
		ButterKnife.bind(this);

		loadAd();
	}

	private void loadAd() {
		// img_id defaults to 0 and ad_sid to -1, where -1 means that no ad slot was passed.
		int img_id = getIntent().getIntExtra("img_id", 0);
		int ad_sid = getIntent().getIntExtra("ad_sid", -1);
		Bitmap bitmap = BitmapUtils.decodeAsset("ad/" + img_id + ".jpg");
		mImage.setImageBitmap(bitmap);
		// The height keeps the bitmap's aspect ratio at full screen width, e.g. a 720x480 bitmap
		// on a 1080 px screen gives 1080 / 720 * 480 = 720 px.
		mImage.setSize(DensityUtil.getScreenWidth(), (int) (1.0f * DensityUtil.getScreenWidth() / bitmap.getWidth() * bitmap.getHeight()));
		NativeAd2 ad = null;
		if (ad_sid != -1) {
			ad = AdManager.getInstance().getAd(ad_sid);
		}
		// The default view shows both when no slot was given and when AdManager has no ad for the
		// slot.
		if (ad_sid == -1 || ad == null) {
			mAdDefault.setVisibility(View.VISIBLE);
		} else {
			mAdDefault.setVisibility(View.GONE);
			// The ad image replaces the asset bitmap in the same view, which keeps the size
			// already set.
			com.bumptech.glide.Glide.with(this).load(ad.getImageUrl()).into(mImage);

		}

	}

	@OnClick({ R.id.btn_back })
	public void onButtonClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back: {
				finish();
			}
			break;
		}
		AppUtils.applyTransition(this);
	}
}
