/*
 * Binds the store activity's list view and routes back-button clicks, through a debouncing
 * listener, to clickBack; unbind clears both and throws if called a second time.
 */
package com.velvitra.app.activity;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.faceswap.sticker.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public class SticherStoreActivity_ViewBinding implements Unbinder {
  private SticherStoreActivity target;

  private View btnBackView;

  public SticherStoreActivity_ViewBinding(final SticherStoreActivity target, View source) {
    this.target = target;

    target.mStorePullLoadView = Utils.findRequiredViewAsType(source, R.id.pullLoadMoreRecyclerView, "field 'mStorePullLoadView'", PullLoadMoreRecyclerView.class);
    View view;
    // The description string appears in the exception if btn_back is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'clickBack'");
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SticherStoreActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The list field is nulled before the back button's listener is removed.
    target.mStorePullLoadView = null;

    btnBackView.setOnClickListener(null);
    btnBackView = null;
  }
}
