/*
 * Adapter showing one drawable per entry of an int array of resource ids, inflated from a layout
 * given by the caller that must contain img_list_item. The row at selectedPos gets
 * setSelected(true) and every other row gets false.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.faceswap.sticker.R;

public class ImageListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int[] icons;
    /**
     * Starts at 1, so the second entry is marked until setSelectedPosition is called.
     */
    private int selectedPos = 1;
    private int layoutRes;

    public ImageListAdapter(Context context, int[] icons, int layoutRes) {
        this.context = context;
        this.icons = icons;
        this.layoutRes = layoutRes;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed; callers get no item object.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder = null;
        if (convertView == null) {
            holder = new ImageViewHolder();

            convertView = inflater.inflate(layoutRes, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_list_item);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        if (position == selectedPos) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        // position indexes icons directly, and getCount keeps it within the array's range.
        holder.icon.setImageResource(icons[position]);

        return convertView;
    }


    /**
     * Does not call notifyDataSetChanged; the caller must, or rows keep their old selected state
     * until they are rebound.
     */
    public void setSelectedPosition(int position) {
        selectedPos = position;
    }

    private static class ImageViewHolder {
        private ImageView icon;
    }
}
