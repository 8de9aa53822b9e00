/*
 * Lists language names with a check mark on the current choice and reports taps to an
 * OnLanguageSelectedListener. Row 0 stands for the empty selection: an empty selectedLanguage
 * checks row 0, and tapping row 0 stores and reports an empty string. Any other row stores and
 * reports its own name. Each tap redraws the list so the check mark moves.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.ViewCacheUtils;

import java.util.List;

public class ChooseLanguageAdapter extends BaseAdapter{

    List<String> languages;
    Context context;
    OnLanguageSelectedListener listener;
    /**
     * Must be non-null, since getView calls equals on it. It is compared by exact string equality
     * with each row's language.
     */
    String selectedLanguage;

    public interface OnLanguageSelectedListener{
        void onLanguageSelected(String language);
    }

    public ChooseLanguageAdapter(List<String> languages, String selectedLanguage, Context context, OnLanguageSelectedListener listener){
        this.languages = languages;
        this.context = context;
        this.selectedLanguage = selectedLanguage;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int i) {
        return languages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.choose_language_adapter_item, null);
        }
        final String language = languages.get(position);
        TextView languageNameTv = (TextView) ViewCacheUtils.findViewCached(view, R.id.tv_language_name);
        languageNameTv.setText(language);
        ImageView checkedIcon = (ImageView) ViewCacheUtils.findViewCached(view, R.id.iv_choosed_icon);
        // A non-empty selection is matched by name, so if a name appears in two rows, both are
        // checked. Row 0 then shows the mark only if its text equals the selection.
        if (selectedLanguage.equals("")){
            if (position == 0){
                checkedIcon.setVisibility(View.VISIBLE);
            }else{
                checkedIcon.setVisibility(View.GONE);
            }
        }else{
            if (language.equals(selectedLanguage)){
                checkedIcon.setVisibility(View.VISIBLE);
            }else{
                checkedIcon.setVisibility(View.GONE);
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be non-null, because it is called on every tap without a
                // check.
                if (position == 0){
                    selectedLanguage = "";
                    listener.onLanguageSelected("");
                }else{
                    selectedLanguage = language;
                    listener.onLanguageSelected(selectedLanguage);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
