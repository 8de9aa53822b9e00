/*
 * Lists names in one of two modes set at construction. Mode 0 shows strings from a name array. Any
 * other mode shows the names of files in a File array. Each constructor sets only its own array
 * and leaves the other null, so the mode passed must match the constructor used.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;

import java.io.File;

public class FavoriteItemAdapter extends BaseAdapter {
    Context context;
    String[] names;
    File[] files;
    int mode;

    public FavoriteItemAdapter(Context context, File[] files, int mode) {
        this.context = context;
        this.files = files;
        this.mode = mode;
    }

    public FavoriteItemAdapter(Context context, String[] names, int mode) {
        this.context = context;
        this.names = names;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // In mode 0 the count comes from names, otherwise from files. A null array counts as zero
        // rows.
        if (mode == 0) {
            if (names == null) {
                return 0;
            } else {
                return names.length;
            }
        } else {
            if (files == null) {
                return 0;
            } else {
                return files.length;
            }
        }

    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FavoriteViewHolder holder;
        if (view == null) {
            holder = new FavoriteViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.my_favorite_adapter_item, null);

            holder.nameText = view.findViewById(R.id.tv_favorite_item);

            view.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) view.getTag();
        }
        // Uses the same mode test as getCount, so each row reads the array the count came from.
        // Example: mode 1 with three files gives three rows, each labelled with File.getName, the
        // last part of the path.
        if (mode == 0) {
            holder.nameText.setText(names[position]);
        } else {
            holder.nameText.setText(files[position].getName());
        }

        return view;
    }

    private class FavoriteViewHolder {
        TextView nameText;
    }
}
