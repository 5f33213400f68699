/*
 * Shows store entries in a RecyclerView. Each row loads the entry's icon with Glide and shows an
 * open icon or an install icon, depending on whether the entry's package is installed. A tap on a
 * row calls AppUtils.launchOrInstall with that package. The RecyclerView callbacks delegate to
 * inflateHolder and bindItem. The last row gets extra bottom margin.
 */
package com.velvitra.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.R;
import com.velvitra.app.VelviTraApp;
import com.velvitra.network.entity.ApkEntity;
import com.velvitra.utils.AppUtils;
import com.velvitra.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreAdapter extends RecyclerView.Adapter {
	private List<ApkEntity> stickers;
	/**
	 * One set of request options, built in the constructor and shared by every row.
	 */
	private RequestOptions options;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((StickerStoreViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	public StickerStoreAdapter(List<ApkEntity> stickers) {
		this.stickers = stickers;
		// A null list becomes an empty one, so getItemCount returns 0.
		if (this.stickers == null) {
			this.stickers = new ArrayList<>(0);
		}
		// Icons are center-cropped, and the same drawable is shown while loading and when loading
		// fails.
		options = new RequestOptions()
				.centerCrop()
				.placeholder(R.drawable.messenger_button_blue_bg_selector)
				.error(R.drawable.messenger_button_blue_bg_selector);
	}

	public StickerStoreViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(com.faceswap.sticker.R.layout.sticker_store_item, parent, false);
		return new StickerStoreViewHolder(view);
	}

	public void bindItem(final StickerStoreViewHolder holder, int position) {
		final ApkEntity app = stickers.get(position);
		// The application context is used for loading instead of the view's own context.
		Glide.with(VelviTraApp.getAppContext())
				.load(app.getIc())
				.apply(options)
				.into(holder.image);

		// The installed check runs on every bind, so the icon matches the package state each time
		// a row is shown.
		if (AppUtils.isPackageInstalled(app.getPkg())) {
			holder.installIcon.setImageResource(com.faceswap.sticker.R.drawable.selector_store_item_open);
		} else {
			holder.installIcon.setImageResource(com.faceswap.sticker.R.drawable.ic_install);
		}
		// The entity is stored on the row view, and the click handler reads it back from the tag
		// rather than capturing the position.
		holder.itemView.setTag(app);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (tag != null && tag instanceof ApkEntity) {
					AppUtils.launchOrInstall(((ApkEntity) tag).getPkg());
				}
			}
		});

		// Only the last row gets a 12 dp bottom margin. Other rows reset it to 0, because a
		// recycled view may have been the last row before.
		if (position == stickers.size() - 1) {
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) params).bottomMargin = DensityUtil.dpToPxInt(12.0F);
			}
		} else {
			ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
			if (params instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
			}
		}
	}

	@Override
	public int getItemCount() {
		return stickers.size();
	}

	public static class StickerStoreViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		ImageView installIcon;

		public StickerStoreViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(com.faceswap.sticker.R.id.img_sticker_desc);
			installIcon = (ImageView) itemView.findViewById(com.faceswap.sticker.R.id.img_install);
		}
	}

}
