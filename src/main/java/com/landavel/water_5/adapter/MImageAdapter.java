/*
 * Backs a grid of picture thumbnails. Each cell is the item_image layout cast to an ImageView and
 * filled with the picture at the MImage path, decoded at a quarter of its width and height.
 */
package com.landavel.water_5.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.landavel.water_5.R;
import com.landavel.water_5.entity.MImage;

import java.util.List;

/**
 * The picture grid: one thumbnail a picture, decoded from its path.
 */
public class MImageAdapter extends BaseAdapter {
    private Context context;
    private List<MImage> list;

    public MImageAdapter(Context context, List<MImage> list, GridView gridView) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only gets a new bitmap.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 keeps every fourth pixel each way, so a 4000×3000 photo decodes to
        // 1000×750, about a sixteenth of the memory.
        options.inSampleSize = 4;
        ((ImageView) convertView).setImageBitmap(BitmapFactory.decodeFile(list.get(position).getPath(), options));
        return convertView;
    }
}
