package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * One grid cell per file shared into the app: the picture itself for images (type 0), the file
 * name for a video (type 1).
 */
public class FileAdapter extends BaseAdapter {
    private final List<File> files;
    private final Context context;
    private final int type;

    public FileAdapter(List<File> files, Context context, int type) {
        this.files = files;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = files.get(position);
        if (type == 0) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setImageURI(Uri.fromFile(file));
            return image;
        }
        TextView name = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        name.setText(file.getName());
        return name;
    }
}
