/*
 * Feeds a ViewPager with one page per sticker category: type 1 categories get a sticker grid, and
 * others get a page naming an app whose button passes its package to AppUtils.openGooglePlay.
 * Every grid adapter listens on one StickerSelectionHub, so each tap is dispatched to all grids,
 * which then keep or drop their selection and redraw. Download state lives on each
 * StickerDetailEntity: binding marks items whose file exists in the cache dir as downloaded, a tap
 * starts ApkDownloader, and the holder's callback saves the file and sets the final status.
 */
package com.velvitra.app.adapter;

import android.animation.ObjectAnimator;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvitra.app.VelviTraApp;
import com.velvitra.app.FilePaths;
import com.velvitra.network.download.ApkDownloader;
import com.velvitra.network.entity.StickerCategoryEntity;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.sticker.util.FileUtils;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.NetworkUtils;
import com.velvitra.utils.ToastUtils;
import com.faceswap.sticker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸分类的ViewPager适配器
 */
public class StickerCategoryPagerAdapter extends PagerAdapter {


    /**
     * Never null after construction; a null argument becomes an empty list, which gives zero
     * pages.
     */
    private List<StickerCategoryEntity> categories;
    /**
     * Pages keyed by position. destroyItem only detaches them, so a revisited page reuses its
     * view, its grid adapter and its hub registration.
     */
    private SparseArray<View> cachedViews;
    private StickerSelectionHub selectionHub;

    public StickerCategoryPagerAdapter(List<StickerCategoryEntity> categories, StickerSelectionHub selectionHub) {
        this.categories = categories;
        if (this.categories == null) {
            this.categories = new ArrayList<StickerCategoryEntity>(0);
        }

        cachedViews = new SparseArray<View>(this.categories.size());
        this.selectionHub = selectionHub;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in cachedViews, so instantiateItem can reuse it later.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        StickerCategoryEntity category = categories.get(position);
        View rootView;

        // Pages are cached under their own position, so they may be instantiated in any order.
        if (cachedViews.get(position) != null) {
            rootView = cachedViews.get(position);
        } else {
            // Type 1 is a sticker grid; any other type gets the app download page.
            if (category.getT() == 1) {
                rootView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.sticker_category_item, container, false);
                GridView gridView = (GridView) rootView.findViewById(R.id.grid_category);
                // The grid adapter inserts a none entry at index 0 of this category's own list,
                // which changes the shared entity.
                gridView.setAdapter(new StickerGridAdapter(categories.get(position), selectionHub));
            } else {
                rootView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.sticker_category_item2, container, false);
                TextView tvGoogle = (TextView) rootView.findViewById(R.id.tv_gp_down);
                ImageView imgGoogle = (ImageView) rootView.findViewById(R.id.img_gp);
                String text = container.getContext().getResources().
                        getString(R.string.gp_download);
                // gp_download is a format string that takes the category name.
                tvGoogle.setText(String.format(text, category.getN()));

                final String pkg = category.getPkg();
                imgGoogle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openGooglePlay(pkg);
                    }
                });
            }

            cachedViews.put(position, rootView);
        }

        // A cached view may still sit in a container; Android lets a view have only one parent, so
        // addView would throw without this detach.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        container.addView(rootView);

        return rootView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged tear down and rebuild every page; the cache
        // then hands back the same views.
        return POSITION_NONE;
    }

    /**
     * Grid of one category's stickers plus a leading none cell. It both dispatches taps to the hub
     * and reacts to every dispatch, including its own.
     */
    private static class StickerGridAdapter extends BaseAdapter implements StickerSelectionHub.StickerSelectionListener {

        private StickerCategoryEntity category;
        private StickerDetailEntity noneDetail;
        private StickerSelectionHub selectionHub;
        /**
         * View of the downloaded sticker last tapped in this grid; onSelected uses it to tell this
         * grid's own dispatch from another grid's.
         */
        private View selectedView;
        private RequestOptions requestOptions;

        StickerGridAdapter(StickerCategoryEntity category, StickerSelectionHub selectionHub) {
            this.category = category;
            // Add none sticker option
            noneDetail = new StickerDetailEntity();
            noneDetail.setNone(true);
            requestOptions = new RequestOptions().centerCrop()
                    .placeholder(com.facebook.R.drawable.messenger_button_blue_bg_round)
                    .error(com.facebook.R.drawable.messenger_button_blue_bg_round);

            // A null category or sticker list is replaced, so getCount and getView need no null
            // checks.
            if (this.category == null) {
                this.category = new StickerCategoryEntity();
            }
            if (this.category.getD() == null) {
                this.category.setD(new ArrayList<StickerDetailEntity>(1));
            }
            // Example: a category with three stickers now has four, with index 0 being the none
            // cell, and getCount returns 4.
            this.category.getD().add(0, noneDetail);

            this.selectionHub = selectionHub;
            // From here on, every dispatch through the hub, from any grid, reaches onSelected or
            // onSelectedByName.
            this.selectionHub.addListener(this);
        }

        @Override
        public int getCount() {
            return category.getD().size();
        }

        @Override
        public Object getItem(int position) {
            return category == null || category.getD() == null ?
                    null : category.getD().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Re-checks the cache dir on every bind, so a file saved since the last bind turns the
            // item to downloaded.
            final StickerDetailEntity detail = category.getD().get(position);
            refreshDownloadStatus(detail);
            final StickerViewHolder viewHolder;
            if (convertView != null) {
                viewHolder = (StickerViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sticker_grid_item, parent, false);
                // The callback captures this holder; it saves the item whose download it waits on,
                // even when the recycled view shows another item by then.
                viewHolder = new StickerViewHolder(convertView, detail);
                convertView.setTag(viewHolder);
            }

            // Rebinding updates detail, so the download callback can tell whether this holder
            // still shows the item it is downloading.
            viewHolder.detail = detail;
            if (detail.isNone()) {
                showIdle(viewHolder);
                viewHolder.icon.setImageResource(R.drawable.ic_sticker_close);
                viewHolder.downloadButton.setVisibility(View.INVISIBLE);
            } else {
                // Status 1 means downloadable, 2 downloading, 3 downloaded; only 1 shows the
                // download button and only 2 the spinner.
                if (detail.getDownStatus() == StickerDetailEntity.DEFAULT_STATUS) {
                    showDownloadReady(viewHolder);
                } else if (detail.getDownStatus() == StickerDetailEntity.DOWNLOADING) {
                    showDownloading(viewHolder);
                } else {
                    showIdle(viewHolder);
                }
                Glide.with(parent.getContext()).load(detail.getIc()).apply(requestOptions)
                        .into(viewHolder.icon);
            }

            // A new listener on each bind captures this position's detail and replaces the one set
            // for the item the view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detail.isNone()) {
                        // The none cell records no selectedView, so grids whose selectedView is
                        // another view clear their selection in onSelected.
                        selectionHub.dispatchSelected(v, detail);
                    } else {
                        switch (detail.getDownStatus()) {
                            // 执行下载
                            case StickerDetailEntity.DEFAULT_STATUS:
                                // With no network only a toast is shown; the break still falls
                                // through to the hub dispatch below.
                                if (!NetworkUtils.isNetworkAvailable(VelviTraApp.getAppContext())) {
                                    ToastUtils.showToast(R.string.network_error);
                                    break;
                                }
                                Uri dlUri = Uri.parse(detail.getDl());
                                StickerViewHolder holder = (StickerViewHolder) v.getTag();
                                showDownloading(holder);
                                // Status 2 is set before the request, so a second tap during the
                                // download matches no case and only dispatches.
                                detail.setDownStatus(StickerDetailEntity.DOWNLOADING);
                                holder.downloading = detail;
                                long id = ApkDownloader.getInstance().download(dlUri,
                                        holder.downloadCallback);
                                // -1 means the download was not started; the button and status 1
                                // come back, so a later tap tries again.
                                if (id == -1) {
                                    detail.setDownStatus(StickerDetailEntity.DEFAULT_STATUS);
                                    showDownloadReady(holder);
                                }
                                break;

                            // Clears the grid first, so at most one sticker per grid is selected,
                            // then records v for onSelected.
                            case StickerDetailEntity.DOWNLOADED:
                                clearSelection();
                                detail.setSelected(true);
                                selectedView = v;
                                break;
                        }

                        // Reached for every non-none tap, whatever its status and whether or not a
                        // download started.
                        selectionHub.dispatchSelected(v, detail);
                    }
                }
            });

            updateItemBackground(detail, convertView);
            return convertView;
        }

        @Override
        public void onSelected(View view, Object what) {
            // Example: a tap on a downloaded sticker in grid A sets A's selectedView to v, so A
            // keeps its mark while grid B, which holds another view, clears; every grid then
            // redraws.
            if (view != selectedView) {
                clearSelection();
            }

            notifyDataSetChanged();
        }

        @Override
        public void onSelectedByName(View view, Object what) {
            // The name must be a String, or the cast throws.
            String name = (String) what;
            // A name equal to the sticker_none string clears the grid. Otherwise only type 1
            // categories search by name, and an unknown name gives -1, which leaves the grid
            // cleared.
            if (view.getContext().getString(
                    R.string.sticker_none).equals(name)) {
                clearSelection();
            } else if (category.getT() == 1 &&
                    category.getD() != null) {
                selectPosition(indexOfSticker(name, category));
            }
            notifyDataSetChanged();
        }

        private void updateItemBackground(StickerDetailEntity model, View itemView) {
            if (model.isSelected()) {
                itemView.setBackgroundResource(R.drawable.shape_sticker_selected);
            } else {
                itemView.setBackground(null);
            }
        }

        private void clearSelection() {
            for (StickerDetailEntity model : category.getD()) {
                if (model.isSelected()) {
                    model.setSelected(false);
                }
            }
            selectedView = null;
        }

        private void selectPosition(int position) {
            clearSelection();
            // An index of -1 or past the end only clears. With the none entry at 0, zero-based
            // sticker k of the server list sits at position k + 1.
            if (position != -1 && position < category.getD().size()) {
                category.getD().get(position).setSelected(true);
            }
        }
    }

    /**
     * Returns the index of the first sticker whose name equals name, or -1; index 0 is the none
     * entry.
     */
    private static int indexOfSticker(String name, StickerCategoryEntity category) {
        // name must be non-null, since name.equals is called on it; entries with a null name never
        // match.
        int i = 0;
        for (StickerDetailEntity item : category.getD()) {
            if (name.equals(item.getN())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private static void refreshDownloadStatus(StickerDetailEntity model) {
        // Skips the none entry and items already downloaded, so a downloaded item is never checked
        // again.
        if (!model.isNone() &&
                model.getDownStatus() != StickerDetailEntity.DOWNLOADED) {
            try {
                String name = getSafeName(model);
                // An empty name is never looked up, so such an item is not marked downloaded here.
                if (!TextUtils.isEmpty(name) &&
                        new File(FilePaths.getFilePath(name)).exists()) {
                    model.setDownStatus(StickerDetailEntity.DOWNLOADED);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String getSafeName(StickerDetailEntity model) {
        // Null and empty names both become "", which callers treat as having no file name.
        return TextUtils.isEmpty(model.getN()) ? "" : model.getN();
    }

    private static void showDownloading(StickerViewHolder holder) {
        holder.downloadingView.setVisibility(View.VISIBLE);
        holder.downloadButton.setVisibility(View.GONE);
        // The icon is dimmed to 40% opacity while downloading.
        holder.icon.setAlpha(0.4f);

        // The animator is kept in the spinner's tag, so a rebind while downloading doesn't start a
        // second one, and stopSpinner can cancel it.
        if (holder.downloadingView.getTag() == null) {
            // Show rotating animation
            ObjectAnimator anim = ObjectAnimator.ofFloat(holder.downloadingView,
                    "rotation", 0, 360F);
            anim.setDuration(1000);
            anim.setRepeatCount(ObjectAnimator.INFINITE);
            anim.start();
            holder.downloadingView.setTag(anim);
        }
    }

    private static void showDownloadReady(StickerViewHolder holder) {
        // Same as showIdle, except that the download button stays visible.
        stopSpinner(holder);
        holder.downloadingView.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.icon.setAlpha(1f);
    }

    private static void showIdle(StickerViewHolder holder) {
        stopSpinner(holder);
        holder.downloadingView.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.GONE);
        holder.icon.setAlpha(1f);
    }

    // Cancels the spinner's animator, so a hidden spinner does not keep rotating.
    private static void stopSpinner(StickerViewHolder holder) {
        if (holder.downloadingView.getTag() != null) {
            ((ObjectAnimator) holder.downloadingView.getTag()).cancel();
            holder.downloadingView.setTag(null);
        }
    }

    private static class StickerViewHolder {
        ImageView icon;
        ImageView downloadButton;
        ImageView downloadingView;
        StickerDetailEntity detail;
        // The item whose download the callback waits on; the view may show another by then.
        StickerDetailEntity downloading;
        ApkDownloader.DownloadCallback downloadCallback;

        public StickerViewHolder(View itemView, StickerDetailEntity detail) {
            icon = (ImageView) itemView.findViewById(R.id.img_ic);
            downloadButton = (ImageView) itemView.findViewById(R.id.img_download);
            downloadingView = (ImageView) itemView.findViewById(R.id.img_downing);
            this.detail = detail;
            downloadCallback = new ApkDownloader.DownloadCallback() {
                @Override
                public void onSuccess(long id, String path) {
                    // The UI is updated only while the view still shows the downloaded item; the
                    // status update below applies either way.
                    if (StickerViewHolder.this.detail == downloading) {
                        showIdle(StickerViewHolder.this);
                    }
                    // With an empty name nothing is saved and the status stays at 2.
                    String fileName = getSafeName(downloading);
                    if (!TextUtils.isEmpty(fileName)) {
                        FileUtils.saveSticker(path, fileName);
                        downloading.setDownStatus(StickerDetailEntity.DOWNLOADED);
                    }
                }

                @Override
                public void onFailure() {
                    if (StickerViewHolder.this.detail == downloading) {
                        showDownloadReady(StickerViewHolder.this);
                    }
                    // Status returns to 1, so a rebind shows the download button even if the view
                    // showed another item when the failure arrived.
                    downloading.setDownStatus(StickerDetailEntity.DEFAULT_STATUS);
                }
            };
        }

    }
}
