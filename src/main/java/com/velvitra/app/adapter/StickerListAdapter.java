/*
 * Adapts a list of sticker entries to the item views of a list, highlighting one selected
 * position. Entries are either built-in drawables, identified by a resource id, or local stickers
 * whose icons are read from disk. The local entries are rebuilt from the comma-separated
 * "pref_clicked_stickers" preference and inserted starting at index 1, ahead of the built-in ones
 * that follow. As a selection listener, the adapter moves the highlight and reloads the local
 * entries when a sticker finishes downloading.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvitra.app.FilePaths;
import com.velvitra.network.entity.StickerDetailEntity;
import com.velvitra.utils.PrefUtils;
import com.faceswap.sticker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerListAdapter extends BaseAdapter implements StickerSelectionHub.StickerSelectionListener {

    private Context context;							//上下文对象
    private List<StickerItem> items;
    private LayoutInflater inflater;
    private int layoutRes;
    /**
     * The selected position starts at 1, and -1 leaves every row unselected.
     */
    private int selectedPosition = 1;

    /**
     * A local entry uses path and iconPath, and a built-in entry uses id as a drawable resource
     * id.
     */
    public static class StickerItem {
        public int id;
        public boolean isLocal;
        public String path;
        public String iconPath;
    }

    /**
     * 参数传递
     */
    public StickerListAdapter(
            Context context,
            List<StickerItem> items,
            int layoutRes) {
        this.context = context;
        this.items = items;
        // A null list becomes an empty one, so getCount and refresh never see null.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.layoutRes = layoutRes;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Local entries are removed first so that repeated calls do not duplicate them. The list must
     * already hold at least one entry, because the first insert goes at index 1.
     */
    public static void loadClickedStickers(List<StickerItem> items) {
        removeLocalStickers(items);

        String clickedStickers = PrefUtils.getString("pref_clicked_stickers", "");
        if (!TextUtils.isEmpty(clickedStickers)) {
            String[] stickers = clickedStickers.split(",");
            // Inserts go at increasing indexes, so the preference order is kept. For example,
            // "a,b,c" with b missing on disk puts a at index 1 and c at index 2.
            int pos = 1;
            for (String path : stickers) {
                // A path whose directory no longer exists is skipped and takes no slot.
                if (!new File(FilePaths.getFilePath(path)).exists()) {
                    continue;
                }

                StickerItem stickerItem = new StickerItem();
                stickerItem.isLocal = true;
                stickerItem.path = path;
                // The icon is expected as icon.png inside the sticker's directory.
                stickerItem.iconPath = FilePaths.getFilePath(path) + File.separator + "icon.png";
                items.add(pos++, stickerItem);
            }
        }
    }

    private static void removeLocalStickers(List<StickerItem> items) {
        Iterator<StickerItem> iterator = items.iterator();
        // The iterator's own remove is used, so entries can be removed while the list is being
        // walked.
        while (iterator.hasNext()) {
            StickerItem item = iterator.next();
            if (item.isLocal) {
                iterator.remove();
            }
        }
    }

    public void refresh() {
        loadClickedStickers(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerListViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new StickerListViewHolder();
            convertView = inflater.inflate(layoutRes, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.img_list_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StickerListViewHolder) convertView.getTag();
        }
        // Selection is set on every bind because recycled views can still carry the state of
        // another row.
        if (position == selectedPosition) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
        StickerItem item = items.get(position);
        if (item.isLocal) {
            // The icon is decoded from disk on every bind. If decoding fails, a bundled drawable
            // is shown in its place.
            Bitmap b = BitmapFactory.decodeFile(item.iconPath);
            if (b == null) {
                b = BitmapFactory.decodeResource(parent.getResources(), com.facebook.R.drawable.messenger_button_blue_bg_round);
            }
            viewHolder.thumbnail.setImageBitmap(b);
        } else {
            viewHolder.thumbnail.setImageResource(item.id);
        }

        return convertView;
    }

	/**
	 * 缩略图类
	 * 
	 */
	private static class StickerListViewHolder
	{
		private ImageView thumbnail;
	}

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onSelected(View owner, Object selectedObj) {
        // Only StickerDetailEntity selections are handled, and other objects are ignored.
        if (selectedObj instanceof StickerDetailEntity) {
            StickerDetailEntity sticker = (StickerDetailEntity) selectedObj;
            if (sticker.isNone()) {
                // The "none" sticker moves the highlight to the first row.
                setSelectedPosition(0);
                notifyDataSetChanged();
            } else {
                if (sticker.getDownStatus() == StickerDetailEntity.DOWNLOADED) {
                    // A downloaded sticker clears the highlight, and refresh re-reads the local
                    // entries from the preference and redraws the list.
                    setSelectedPosition(-1);
                    refresh();
                }
            }
        }
    }

    @Override
    public void onSelectedByName(View v, Object obj) {

    }
}
