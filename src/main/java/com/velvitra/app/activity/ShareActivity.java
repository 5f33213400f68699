/*
 * Shows a finished photo or video passed in the "video_play_path" extra, lets the user save or
 * share it, and shows one native ad. onCreate binds the views first. setupViews then sets the save
 * button's visibility and starts the preview, and initShareHelper picks the share type from the
 * path. The ad is loaded last, after both Glide option sets exist, because onAdLoaded uses them.
 * showPreview, initShareHelper and saveToAlbum each read the same path extra again, and a path
 * ending in ".jpg" is treated as a photo in all three.
 */
package com.velvitra.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvitra.ad.AdListener;
import com.velvitra.ad.AdManager;
import com.velvitra.ad.AdResult;
import com.velvitra.ad.NativeAd2;
import com.velvitra.app.FilePaths;
import com.velvitra.utils.AssetFileUtils;
import com.velvitra.utils.ShareHelper;
import com.velvitra.view.RoundAngleImageView;
import com.faceswap.sticker.R;

import java.io.FileInputStream;

/**
 * The activity registers itself as the ad's listener, so onAdLoaded fills the ad views when a load
 * succeeds.
 */
public class ShareActivity extends BaseActivity implements AdListener {
    @BindView(R.id.videoplay)
    VideoView mVideoPlay;
    @BindView(R.id.btn_save)
    View mBtnSave;
    @BindView(R.id.ad_container)
    View mAdContainer;
    @BindView(R.id.ad_image)
    RoundAngleImageView adBigImage;
    @BindView(R.id.ad_icon)
    ImageView adIcon;
    @BindView(R.id.ad_title)
    TextView adTitle;
    @BindView(R.id.ad_desc)
    TextView adDesc;
    @BindView(R.id.btn_install)
    Button adBtnInstall;

    /**
     * Built once in onCreate from the path extra; each share button delegates to it.
     */
    private ShareHelper shareHelper;
    private NativeAd2 nativeAd;
    private RequestOptions imageOptions;
    private RequestOptions iconOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Binding must come before setupViews, which touches mBtnSave and mVideoPlay; those fields
        // are null until bind runs.
        ButterKnife.bind(this);
        setupViews();
        initShareHelper();
        // Placeholder and error drawables for the ad's big image and icon, applied when onAdLoaded
        // hands the URLs to Glide.
        imageOptions = new RequestOptions();
        imageOptions.error(com.facebook.R.drawable.messenger_button_blue_bg_selector)
                .placeholder(com.facebook.R.drawable.messenger_button_blue_bg_selector);

        iconOptions = new RequestOptions();
        iconOptions.error(com.facebook.R.drawable.messenger_button_blue_bg_round)
                .placeholder(com.facebook.R.drawable.messenger_button_blue_bg_round);
        // loadAd is called only after setAdListener, so the load result reaches this activity.
        nativeAd = AdManager.getInstance().getAd(137968);
        nativeAd.setAdListener(this);
        nativeAd.loadAd();
    }

    // Images are shown in the ImageView, anything else is played in the VideoView.
    protected void showPreview() {
        // A missing or empty path shows nothing, and both views keep their layout state.
        final String multimediaPath = getIntent().getStringExtra("video_play_path");
        if (multimediaPath != null && !multimediaPath.isEmpty()) {
            // Only a lowercase ".jpg" suffix counts as a photo, so "a.JPG" or "a.png" would go to
            // the video branch.
            if (multimediaPath.endsWith(".jpg")) {
                try (FileInputStream in = new FileInputStream(multimediaPath)) {
                    Bitmap bitmap = BitmapFactory
                            .decodeStream(in);
                    // If decoding yields null, the video view stays visible and keeps its
                    // reference.
                    if (bitmap != null) {
                        ((ImageView) findViewById(R.id.imageView)).setImageBitmap(bitmap);
                        mVideoPlay.setVisibility(View.GONE);
                        // Nulling the field is what makes onResume skip starting playback when a
                        // photo is shown.
                        mVideoPlay = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                findViewById(R.id.imageView).setVisibility(View.GONE);
                // Playback setup is posted to run 100 ms later on the view's message queue rather
                // than inline during onCreate.
                mVideoPlay.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVideoPlay.setVideoURI(Uri.parse(multimediaPath));
                        MediaController controller = new MediaController(ShareActivity.this);
                        // The controller is attached but kept invisible, so no playback controls
                        // appear.
                        controller.setVisibility(View.INVISIBLE);
                        mVideoPlay.setMediaController(controller);
                        mVideoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // Restarting on completion makes the video loop.
                                mVideoPlay.start();
                            }
                        });
                        mVideoPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                // Returning false leaves the error to VideoView's own handling.
                                return false;
                            }
                        });
                        mVideoPlay.start();
                    }
                }, 100L);
            }
        }
    }

    protected void setupViews() {
        // A value of 1 hides the save button; a missing extra defaults to 0 and shows it.
        int ext_from = getIntent().getIntExtra("ext_from", 0);
        if (ext_from == 1) {
            mBtnSave.setVisibility(View.GONE);
        } else {
            mBtnSave.setVisibility(View.VISIBLE);
        }
        showPreview();
    }

    protected void initShareHelper() {
        String multimediaPath = getIntent().getStringExtra("video_play_path");
        int type = 1;
        // The share type is 0 for a ".jpg" path and 1 for anything else; the path must be non-null
        // here because endsWith is called on it directly.
        if (multimediaPath.endsWith(".jpg")) {
            type = 0;
        }
        shareHelper = new ShareHelper(getApplicationContext(), multimediaPath, type);
    }

    @OnClick
    public void onButterClick(View btn) {
        // Each bound button id maps to one action; an id with no case does nothing.
        switch (btn.getId()) {
            case R.id.btn_save:
                saveToAlbum();
                break;
            case R.id.btn_facebook:
                shareHelper.shareFacebook();
                break;
            case R.id.btn_mess:
                shareHelper.shareMessenger();
                break;
            case R.id.btn_more:
                shareHelper.shareChooser();
                break;
            case R.id.btn_whatsapp:
                shareHelper.shareWhatsApp();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void saveToAlbum() {
        String albumDir = FilePaths.getAlbumDir();
        String multimediaPath = getIntent().getStringExtra("video_play_path");
        String savedPath;
        // The copy gets a millisecond-timestamp name. For example, album dir "/a" at time 1234
        // gives "/a/1234.mp4", and any path not ending in ".mp4" is saved with ".jpg".
        if (multimediaPath.endsWith(".mp4")) {
            savedPath = albumDir + "/" + System.currentTimeMillis() + ".mp4";
        } else {
            savedPath = albumDir + "/" + System.currentTimeMillis() + ".jpg";
        }
        AssetFileUtils.copyFile(multimediaPath, savedPath);
        // The media scan makes the new file visible to gallery apps, and the toast fills the
        // album_save format with the saved path.
        AssetFileUtils.scanMediaFile(getApplicationContext(), savedPath);
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.album_save), savedPath), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is null when a photo is shown (see showPreview), so only videos resume playback.
        if (mVideoPlay != null) {
            mVideoPlay.start();
        }
        if (nativeAd != null) {
            // startLoad is called on every resume while the ad object exists.
            nativeAd.startLoad();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onAdError(NativeAd2 ad) {

    }

    @Override
    public void onAdLoaded(NativeAd2 ad, AdResult result) {
        // The ad container is revealed only once an ad has loaded; the images load through Glide
        // with the placeholders set in onCreate.
        mAdContainer.setVisibility(View.VISIBLE);
        Glide.with(this).load(ad.getImageUrl()).apply(imageOptions).into(adBigImage);
        Glide.with(this).load(ad.getIconUrl()).apply(iconOptions).into(adIcon);
        adTitle.setText(ad.getTitle());
        adDesc.setText(ad.getDescription());
        adBtnInstall.setText(ad.getCallToAction());

        // Only the install button is registered as the ad's click target.
        ad.registerClickView(adBtnInstall);
    }

    @Override
    public void onAdClicked(NativeAd2 ad) {

    }
}
