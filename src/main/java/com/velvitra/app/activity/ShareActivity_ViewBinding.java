/*
 * Connects ShareActivity to its layout. The constructor looks up each required view by id, stores
 * it in the activity's fields, and attaches click listeners that forward all seven buttons to
 * onButterClick. The button views are also kept in this object's own fields so that unbind can
 * detach their listeners later. unbind clears the activity's fields and the listeners, and may run
 * only once per binding.
 */
package com.velvitra.app.activity;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velvitra.view.RoundAngleImageView;
import com.faceswap.sticker.R;

public class ShareActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private ShareActivity target;

  private View btnSaveView;

  /**
   * Kept only so unbind can remove this button's listener.
   */
  private View btnGifView;

  private View btnFacebookView;

  private View btnMessView;

  private View btnWhatsappView;

  private View btnMoreView;

  private View btnBackView;

  public ShareActivity_ViewBinding(final ShareActivity target, View source) {
    this.target = target;

    // findRequiredView lookups throw if the id is absent from the layout, and the quoted text
    // names the field or method in the error message.
    target.mVideoPlay = Utils.findRequiredViewAsType(source, R.id.videoplay, "field 'mVideoPlay'", VideoView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'mBtnSave' and method 'onButterClick'");
    target.mBtnSave = view;
    btnSaveView = view;
    // ButterKnife's debouncing listener ignores further clicks on any debounced view until a
    // runnable it posts to the main thread has run, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    // The ad views are bound as fields only and get no click listener here.
    target.mAdContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'mAdContainer'");
    target.adBigImage = Utils.findRequiredViewAsType(source, R.id.ad_image, "field 'adBigImage'", RoundAngleImageView.class);
    target.adIcon = Utils.findRequiredViewAsType(source, R.id.ad_icon, "field 'adIcon'", ImageView.class);
    target.adTitle = Utils.findRequiredViewAsType(source, R.id.ad_title, "field 'adTitle'", TextView.class);
    target.adDesc = Utils.findRequiredViewAsType(source, R.id.ad_desc, "field 'adDesc'", TextView.class);
    target.adBtnInstall = Utils.findRequiredViewAsType(source, R.id.btn_install, "field 'adBtnInstall'", Button.class);
    // btn_gif forwards to onButterClick the same way as the other buttons.
    view = Utils.findRequiredView(source, R.id.btn_gif, "method 'onButterClick'");
    btnGifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_facebook, "method 'onButterClick'");
    btnFacebookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mess, "method 'onButterClick'");
    btnMessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_whatsapp, "method 'onButterClick'");
    btnWhatsappView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_more, "method 'onButterClick'");
    btnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onButterClick'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButterClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShareActivity target = this.target;
    // Calling unbind a second time throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's fields are cleared first; then each stored button loses its listener, so no
    // listener still holds the activity.
    target.mVideoPlay = null;
    target.mBtnSave = null;
    target.mAdContainer = null;
    target.adBigImage = null;
    target.adIcon = null;
    target.adTitle = null;
    target.adDesc = null;
    target.adBtnInstall = null;

    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnGifView.setOnClickListener(null);
    btnGifView = null;
    btnFacebookView.setOnClickListener(null);
    btnFacebookView = null;
    btnMessView.setOnClickListener(null);
    btnMessView = null;
    btnWhatsappView.setOnClickListener(null);
    btnWhatsappView = null;
    btnMoreView.setOnClickListener(null);
    btnMoreView = null;
    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
