/*
 * Builds one editable row per position: a vertical LinearLayout holding an empty TextView and a
 * full-width EditText, 200 pixels high, whose text is the author of the article at that position.
 * Each getView call creates a fresh layout and ignores convertView, so row views are never
 * recycled. The constructor keeps its own copy of the list, and that copy decides only the row
 * count.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.entity.Article;

import java.util.ArrayList;
import java.util.List;

/**
 * DisasterDetail activity adapter
 */
public class DisasterDetailAdapter extends BaseAdapter {
    /** 动态标志 */
    boolean dirty;
    /** 新增灾情内容 */
    List<Article> entries;
    /** 上下文 */
    Context context;

    public DisasterDetailAdapter(Context context, List<Article> entries) {
        super();
        // Copies into a new list, so later additions or removals on the caller's list don't change
        // getCount; a null argument makes addAll throw.
        this.entries = new ArrayList<Article>();
        this.entries.addAll(entries);
        this.context = context;
    }

    @Override
    public int getCount() {
        if (entries == null) {
            return 0;
        }

        return this.entries.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // A new holder and new views are made on every call; convertView is never read, so each
        // row that scrolls into view is built again from scratch.
        final EditHolder holder = new EditHolder();

        holder.titleView = new TextView(context);
        holder.contentEdit = new EditText(context);

        holder.titleView.setId(2);
        holder.contentEdit.setId(3);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(10, 5, 5, 5);

        // Fixes the edit box at 200 pixels high rather than wrapping its content; Gravity.TOP then
        // puts the text at the top of that box instead of centring it vertically.
        ViewGroup.LayoutParams editLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 200);
        holder.contentEdit.setLayoutParams(editLayoutParams);
        holder.contentEdit.setGravity(Gravity.TOP);

        //为editview添加事件，当改变时触发事件
        holder.contentEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        // The text comes from DisasterDetailsActivity.articles, not from entries. That list
        // needs an item at every position below getCount().
        String message = DisasterDetailsActivity.articles.get(position).getAuthor();
        holder.contentEdit.setText(message);

        layout.addView(holder.titleView);
        layout.addView(holder.contentEdit);
        return layout;
    }
    final class EditHolder {
        public TextView titleView;
        public EditText contentEdit;

    }
}
