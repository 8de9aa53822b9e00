/*
 * Shows a country list built from a resource array, lets the user tick one dialling code, and
 * returns that code to the caller. loadCountries parses each "name,code" entry into a TextPair
 * that goes into two lists: allCountries keeps resource order and countryList is sorted for
 * display. The adapter draws countryList with a letter header where each first-letter run starts,
 * and a side bar jumps to those runs through a lowercase letter index. The selected code and its
 * index in allCountries arrive in the launching intent, change on item taps, and leave as extras
 * on Save.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.PinyinHelper;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.jalsatec.entity.TextPair;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import logging.Logger;

public class ChooseCountryCodeActivity extends BaseActivity {

    ListAdapter adapter;
    ListView listView;
    TextView titleView;
    ImageView backButton;
    TextView saveButton;
    SideBar sideBar;
    TextView dialogView;
    /**
     * Index into allCountries, which is in resource order, not into the sorted list; -1 means no
     * index was passed and no item has been tapped.
     */
    int selectedPosition = -1;
    String countryCode = "";
    List<TextPair> countryList = new ArrayList<>();
    /**
     * Size of countryList when alphaIndex was last built; the side bar listener rebuilds the index
     * when the current size differs.
     */
    int listSize = 0;
    /**
     * Maps a lowercase first letter, or "#", to the list position where that letter's run begins.
     */
    Map<String, Integer> alphaIndex = null;
    List<TextPair> allCountries = new ArrayList<>();

    /**
     * Compares each entry's letter with the previous entry's letter. Index 0 is always recorded,
     * because the initial " " never equals a result of getFirstLetter. For letters A, A, B it
     * records a→0 and b→2. A letter that comes back after a different one is overwritten with its
     * later start.
     */
    public Map<String, Integer> buildAlphaIndex() {
        Map<String, Integer> alphaPostions = new HashMap<>();
        listSize = countryList.size();
        for (int i = 0; i < countryList.size(); i++) {
            String tempAlpah = getFirstLetter(PinyinHelper.toPinyin(countryList.get(i).getKey()));
            String foreAlpha = " ";
            if (i - 1 >= 0) {
                foreAlpha = getFirstLetter(PinyinHelper.toPinyin(countryList.get(i - 1).getKey()));
            }
            if (!foreAlpha.equals(tempAlpah)) {
                Logger.debug("jdoe", "alphaPostions.put=" + tempAlpah);
                alphaPostions.put(tempAlpah.toLowerCase(), i);
            }
        }
        return alphaPostions;
    }

    private class ViewHolder {
        TextView alpha;
        TextView name;
        ImageView checkBox;
        RelativeLayout itemLayout;
    }

    /**
     * Delegates to getFirstLetter, so adapter headers, sections and buildAlphaIndex all derive
     * letters the same way.
     */
    static String getSectionLetter(ChooseCountryCodeActivity activity, String letter) {
        String ret = activity.getFirstLetter(letter);
        return ret;
    }

    /**
     * Returns one uppercase ASCII letter or "#": null, blank input, or a first non-space character
     * that is a digit, a symbol or a non-ASCII letter gives "#". Example: "  japan" trims to
     * "japan", its first char is 'j', and the result is "J".
     */
    private String getFirstLetter(String letter) {
        // 如果为空
        if (letter == null) {
            return "#";
        }

        // 空字符串
        if (letter.trim().length() == 0) {
            return "#";
        }

        char c = letter.toLowerCase().trim().substring(0, 1).charAt(0);
        // 正则表达式，判断首字母是否是英文字母
        Pattern pattern = Pattern.compile("^[A-Z a-z]{1}");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * Backs the ListView with SectionIndexer support. Sections are the distinct first letters
     * sorted as strings, so "#" (0x23) comes before "A", and each section maps to the first item
     * that carries its letter.
     */
    public class ListAdapter extends BaseAdapter implements SectionIndexer {
        private String[] sections;
        private HashMap<String, Integer> sectionPositions;

        private LayoutInflater inflater;
        private List<TextPair> items = new ArrayList<>();

        public ListAdapter(Context context, List<TextPair> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.sectionPositions = new HashMap<>();
            // containsKey keeps the first index of each letter, whereas buildAlphaIndex overwrites
            // a repeated run with its later start.
            for (int i = 0; i < items.size(); i++) {
                String sectionLetter = getSectionLetter(ChooseCountryCodeActivity.this, PinyinHelper.toPinyin(items.get(i).getKey()));
                if (!sectionPositions.containsKey(sectionLetter)) {
                    sectionPositions.put(sectionLetter, i);
                }
            }

            Set<String> sectionLetters = sectionPositions.keySet();
            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped: with 26 sections, section 30 becomes 25. With no
            // sections the clamp gives -1, which the next check turns into position 0.
            if (section > sections.length - 1)
                section = sections.length - 1;
            if (section < 0)
                return 0;


            String letter = sections[section];
            return sectionPositions.get(letter);
        }

        @Override
        public int getSectionForPosition(int position) {
            // A thrown exception, such as for a position past the end, and a letter not found in
            // sections both return section 0.
            try {

                String sectionLetter = getSectionLetter(ChooseCountryCodeActivity.this, PinyinHelper.toPinyin(items.get(position).getKey()));

                for (int i = 0; i < sections.length; i++) {
                    if (sections[i].equals(sectionLetter))
                        return i;
                }
            } catch (Exception ex) {

            }

            return 0;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.choose_country_code_item, null);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_lay);
                holder.checkBox = (ImageView) convertView.findViewById(R.id.iv_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String currentLetter = items.get(position).getKey();
            holder.name.setText(currentLetter);

            // The header shows only when this row's letter differs from the previous row's; row 0
            // compares against " " and so always gets a header.
            String alpha = getSectionLetter(ChooseCountryCodeActivity.this, PinyinHelper.toPinyin(items.get(position).getKey()));
            String foreAlpha = " ";
            if (position - 1 >= 0) {
                foreAlpha = getSectionLetter(ChooseCountryCodeActivity.this, PinyinHelper.toPinyin(items.get(position - 1).getKey()));
            }
            // The mark depends only on whether the item's trimmed code equals countryCode, so
            // every item that shares that code is marked.
            if (selectedPosition >= 0) {
                if (countryCode.trim().equals(items.get(position).getValue().trim())) {
                    holder.checkBox.setImageResource(R.mipmap.radio_btn_check);
                } else {
                    holder.checkBox.setImageResource(R.mipmap.radio_btn_no_check);
                }
            } else {
                if (countryCode.trim().equals(items.get(position).getValue().trim())) {
                    holder.checkBox.setImageResource(R.mipmap.radio_btn_check);
                } else {
                    holder.checkBox.setImageResource(R.mipmap.radio_btn_no_check);
                }
            }
            if (!foreAlpha.equals(alpha)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(alpha);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this row's final position. selectedPosition comes from
                    // scanning allCountries, so it is a resource-order index, and with duplicate
                    // codes the first match wins; notifyDataSetChanged redraws all rows so the
                    // previous mark clears.
                    holder.checkBox.setImageResource(R.mipmap.radio_btn_check);
                    countryCode = items.get(position).getValue().trim();
                    for (int index = 0; index < allCountries.size(); index++) {
                        if (allCountries.get(index).getValue().equals(countryCode)) {
                            selectedPosition = index;
                            break;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }

    public void initListeners() {
        // Needs countryList filled by loadCountries, and backButton and saveButton set by
        // initViews, so onCreate calls it last.
        alphaIndex = buildAlphaIndex();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogView = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialogView);

        //Jump the list to the first entry of the touched letter
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only a change in size triggers a rebuild; reordering the list at the same size
                // keeps the old index.
                if (listSize != countryList.size()) {
                    Logger.debug("jdoe", "listSize!=list.size()listSize=" + listSize + "list.size()=" + countryList.size());
                    alphaIndex = buildAlphaIndex();
                }

                // Index keys are lowercase, so the touched letter is lowercased before lookup; a
                // letter with no entry does nothing.
                if (s != null)
                    s = s.toLowerCase();

                if (alphaIndex != null && s != null && alphaIndex.get(s) != null) {
                    //Locate the position of the selected letter in the ListView list
                    int position = alphaIndex.get(s);
                    if (position != -1) {
                        listView.setSelection(position);
                    }

                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The result code is 1, not Activity.RESULT_OK, and the extra keys match the ones
                // loadCountries reads, including the "selectionPostion" spelling.
                intent.putExtra("countryCode", countryCode);
                intent.putExtra("selectionPostion", selectedPosition);
                setResult(1, intent);
                finish();
            }
        });

    }

    public void loadCountries() {
        // A missing code becomes "" so later trim and equals calls on countryCode never see null;
        // a missing index defaults to -1.
        countryCode = getIntent().getStringExtra("countryCode");
        selectedPosition = getIntent().getIntExtra("selectionPostion", -1);
        if (countryCode == null)
            countryCode = "";
        String[] countries = getResources().getStringArray(R.array.country_group);
        for (int i = 0; i < countries.length; i++) {
            // Each entry is "name,code"
            String country = countries[i];
            // Splits at the first comma: "Japan,81" gives key "Japan" and value "81", and any
            // later commas stay in the value. An entry without a comma makes indexOf return -1,
            // and substring(0, -1) throws.
            String stringName = country.substring(0, country.indexOf(","));
            String stringValue = country.substring(country.indexOf(",") + 1);

            TextPair textPair = new TextPair();
            textPair.setKey(stringName);
            textPair.setValue(stringValue);
            allCountries.add(textPair);
            // The same TextPair object goes into both lists, so the sort changes only
            // countryList's order.
            countryList.add(textPair);
        }

        Collections.sort(countryList, SortUtils.countryNameSort);

        adapter = new ListAdapter(this, countryList);
        // listView must already be set by initViews, which is why onCreate calls initViews first.
        listView.setAdapter(adapter);
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tv_common_title);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.ChooseCountryCodeActivity_str1);
        saveButton = (TextView) findViewById(R.id.tv_send);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_country);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in the shared Constants.mContext, and onResume stores it again so
        // the field points here whenever this screen comes back.
        Constants.mContext = this;
        setContentView(R.layout.activity_choose_country_code);
        initViews();
        loadCountries();
        initListeners();
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // Unlike the password screen, this screen resets the unread count and sends message 5 even
        // after finish() is called here.
        if (!Constants.isActive) {
            finish();
        }
        if (NoticeSender.handler != null) {//Clear the number of notifications
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
    }
}
