/*
 * Renders OrgNode options as check rows in single- or multi-select mode. Selection is held in a
 * map shared with the caller, keyed by row position as a string with an empty value. A node whose
 * phone is "other option" shows a fixed label and an edit field, and typing there saves the text
 * into the node's name and selects the row. Tapping a row or its label calls toggleOption. For
 * ordinary options, this first messages PreviewTipActivity or TipTypeActivity through their static
 * handlers, chosen by Constants.mContext, and then flips the selection.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.CollaborativeReport.activity.PreviewSubTemplateActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTaskDetailsActivity;
import com.zallania.jalsatec.CollaborativeReport.activity.SubTemplateDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;
import com.zallania.jalsatec.MyView.TextViewFixTouchConsume;
import com.zallania.jalsatec.activity.creategroup.PreviewTipActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.entity.OrgNode;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.ViewCacheUtils;

import java.util.List;
import java.util.Map;

public class TipReportDropDownAdapter extends BaseAdapter {

    Context context;
    List<OrgNode> options;
    boolean multiSelect;
    /**
     * Keys are positions such as "2", and presence alone means selected. The map is the caller's
     * own object, so the caller sees every change.
     */
    Map<String, String> selectedOptions;

    public TipReportDropDownAdapter(Context context, List<OrgNode> options, boolean multiSelect, Map<String, String> selectedOptions) {
        this.context = context;
        this.options = options;
        this.multiSelect = multiSelect;
        this.selectedOptions = selectedOptions;
    }

    /**
     * For any option that is not the Other row, including a null option, this sends message 3 to
     * PreviewTipActivity or message 24 to TipTypeActivity, depending on the type of
     * Constants.mContext.
     */
    public void toggleOption(OrgNode option, int position, ImageView ivCheck) {
        if (option == null || option.getPhone() == null || !option.getPhone().equals("other option")) {
            if (Constants.mContext != null && Constants.mContext instanceof PreviewTipActivity) {
                Handler handler = PreviewTipActivity.updateHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            } else if (Constants.mContext != null && Constants.mContext instanceof TipTypeActivity) {
                Handler handler = TipTypeActivity.uiHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(24);
                }
            }
        }

        // In single-select mode, with {"1"} selected, tapping row 3 clears the map, adds "3" and
        // redraws so row 1 turns unchecked. In multi-select mode only the tapped icon changes.
        // Tapping a selected row removes it, so single-select can end with nothing selected.
        if (selectedOptions.get(position + "") == null) {
            if (!multiSelect) {
                selectedOptions.clear();
            }
            selectedOptions.put(position + "", "");
            if (multiSelect) {
                ivCheck.setImageResource(R.mipmap.iv_checked);
            } else {
                ivCheck.setImageResource(R.mipmap.radio_btn_check);
                notifyDataSetChanged();
            }
        } else {
            selectedOptions.remove(position + "");
            if (multiSelect) {
                ivCheck.setImageResource(R.mipmap.iv_no_checked);
            } else {
                ivCheck.setImageResource(R.mipmap.radio_btn_no_check);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    /**
     * Rows are addressed only by position in options, so no item or stable id is provided.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tip_report_dropdown_adapter_item, null);
        }
        final OrgNode option = options.get(position);
        final ImageView ivCheck = (ImageView) ViewCacheUtils.findViewCached(convertView, R.id.iv_check);
        TextViewFixTouchConsume tvOptionName = (TextViewFixTouchConsume) ViewCacheUtils.findViewCached(convertView, R.id.tv_option_name);
        final MaxByteLengthEditText etInfo = (MaxByteLengthEditText) ViewCacheUtils.findViewCached(convertView, R.id.et_info);
        // The watcher is kept as a tag under R.id.et_info. Removing it before rebinding stops a
        // recycled row from writing typed text into the option it showed before.
        TextWatcher oldWatcher = (TextWatcher) etInfo.getTag(R.id.et_info);
        if (oldWatcher != null) {
            etInfo.removeTextChangedListener(oldWatcher);
            etInfo.setTag(R.id.et_info, null);
        }
        tvOptionName.setAutoLinkMask(Linkify.WEB_URLS);
        tvOptionName.setText(option.getName());
        tvOptionName.setMovementMethod(LinkMovementMethod.getInstance());
        // Option text is made selectable for copying only on the subtask, subtemplate and
        // subtemplate preview screens.
        if (context != null && (context instanceof SubTaskDetailsActivity || context instanceof SubTemplateDetailsActivity || context instanceof PreviewSubTemplateActivity)) {//设置成可以选中复制
            tvOptionName.setTextIsSelectable(true);
        }
        if (option.getPhone() != null && option.getPhone().equals("other option")) {//添加Other选项
            tvOptionName.setText(R.string.TipReportAdapter_str1);
            //显示编辑框
            etInfo.setVisibility(View.VISIBLE);
            // The field shows the node's name, which holds the user's custom text, and the cursor
            // is placed at its end. The new watcher is added after setText, so this setText does
            // not trigger it.
            etInfo.setText(option.getName());
            etInfo.requestFocus();
            etInfo.setSelection(option.getName().length());//把光标设置到最后
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Non-empty text that differs from the stored name is saved and selects the
                    // row if it is not already selected; typing never deselects. Clearing the
                    // field while it has focus empties the name and leaves the selection as it
                    // was.
                    if (s != null && !s.toString().equals("") && !option.getName().equals(s.toString())) {//文本改变了
                        option.setName(s.toString());//更新编辑的选项名
                        if (selectedOptions.get(position + "") == null) {
                            if (!multiSelect) {
                                selectedOptions.clear();
                            }
                            selectedOptions.put(position + "", "");
                            if (multiSelect) {
                                ivCheck.setImageResource(R.mipmap.iv_checked);
                            } else {
                                ivCheck.setImageResource(R.mipmap.radio_btn_check);
                                notifyDataSetChanged();
                            }
                        }
                    } else if (etInfo.isFocused() && s.toString().equals("")) {
                        option.setName("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            etInfo.addTextChangedListener(watcher);
            etInfo.setTag(R.id.et_info, watcher);
        } else {
            etInfo.setVisibility(View.GONE);
        }
        // Icons are recomputed from the map on each bind, so a recycled row never keeps another
        // row's check state.
        if (selectedOptions.get(position + "") != null) {
            if (multiSelect) {
                ivCheck.setImageResource(R.mipmap.iv_checked);
            } else {
                ivCheck.setImageResource(R.mipmap.radio_btn_check);
            }
        } else {
            if (multiSelect) {
                ivCheck.setImageResource(R.mipmap.iv_no_checked);
            } else {
                ivCheck.setImageResource(R.mipmap.radio_btn_no_check);
            }
        }
        // Both the whole row and the label toggle the same option, so a tap on either selects it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(option, position, ivCheck);
            }
        });
        tvOptionName.setOnClick(new TextViewFixTouchConsume.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(option, position, ivCheck);
            }
        });
        return convertView;
    }
}
