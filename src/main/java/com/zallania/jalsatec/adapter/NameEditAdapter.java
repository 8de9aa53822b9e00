/*
 * Shows each UserProfile's name in its own EditText and writes typed changes straight back into
 * that profile. Every getView call builds a fresh LinearLayout and EditText, so convertView is
 * never reused and each rebind attaches new listeners to a new field. Releasing a touch records
 * the row in selectedPosition. The next time that row is built, its field requests focus.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.entity.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class NameEditAdapter extends BaseAdapter {
    Context context;
    List<UserProfile> items;

    public NameEditAdapter(Context context, List<UserProfile> items) {
        new ArrayList<>();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Rows are reached by position only: getItem always returns null and getItemId always returns
     * 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    int selectedPosition = -1;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserProfile current = items.get(position);
        LinearLayout linearLayout = new LinearLayout(context);
        // setPadding takes raw pixels, not density-independent units.
        linearLayout.setPadding(5, 20, 20, 5);

        EditText et = new EditText(context);
        et.setBackgroundResource(R.drawable.et_login_selector);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER;
        et.setLayoutParams(linearParams);
        et.setText(current.getName());
        et.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the EditText's own handling, so the tap
                // still moves focus and the cursor.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    selectedPosition = position;
                }
                return false;
            }
        });

        // Focus is cleared first so that only the row matching selectedPosition takes it. For
        // example, after row 2 is tapped, only row 2 requests focus.
        et.clearFocus();

        if (selectedPosition != -1 && selectedPosition == position) {
            //设置当前的焦点
            et.requestFocus();
        }

        //将光标更新到最新位置
        et.setSelection(current.getName().length());
        // The watcher is attached after setText, so loading the name does not trigger a
        // write-back. Each change then replaces the profile's name with the field's whole current
        // text.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                items.get(position).setName("" + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        linearLayout.addView(et);
        return linearLayout;
    }
}
