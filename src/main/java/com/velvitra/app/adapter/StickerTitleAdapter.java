/*
 * Adapter for a strip of sticker category icons. Each cell loads its category's icon through
 * Glide, in full colour at selectedPos and in grayscale elsewhere; setSelectedPosition moves the
 * mark and redraws.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.network.entity.StickerCategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class StickerTitleAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first category is marked until setSelectedPosition is called.
     */
    private int selectedPos = 0;
    private List<StickerCategoryEntity> categories;
    private RequestOptions options;

    public StickerTitleAdapter(Context context, List<StickerCategoryEntity> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        // A null list becomes empty, so the strip shows no cells.
        if (this.categories == null) {
            this.categories = new ArrayList<StickerCategoryEntity>(0);
        }
        // R here is the imported com.facebook.R, so these drawables come from that library's
        // resources; the app's layout and ids are named in full with com.faceswap.sticker.R.
        options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.messenger_button_blue_bg_round)
                .error(R.drawable.messenger_button_blue_bg_round);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleViewHolder holder = null;
        if (convertView == null) {
            holder = new TitleViewHolder();

            convertView = inflater.inflate(com.faceswap.sticker.R.layout.sticker_title_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(com.faceswap.sticker.R.id.img_list_item);
            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        if (position == selectedPos) {
            // Saturation 1 keeps the icon's colours and 0 removes them, turning the icon gray.
            applySaturation(1.0f, holder.icon);
            convertView.setSelected(true);
        } else {
            applySaturation(0.0f, holder.icon);
            convertView.setSelected(false);
        }

        // Glide is given the application context, so the request follows the application's
        // lifecycle rather than the hosting screen's.
        Glide.with(VelviTraApp.getAppContext()).load(categories.get(position).getIc())
                .apply(options).into(holder.icon);
        return convertView;
    }

    private void applySaturation(float saturation, ImageView view) {
        // A new matrix and filter are built on every bind; setSaturation fills the matrix from the
        // single factor.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        view.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    public void setSelectedPosition(int position) {
        // Unlike ImageListAdapter, this notifies by itself, so the new mark shows at once.
        selectedPos = position;
        notifyDataSetChanged();
    }

    private static class TitleViewHolder {
        private ImageView icon;
    }
}
