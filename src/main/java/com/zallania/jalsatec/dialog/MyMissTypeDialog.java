/*
 * Shows a dialog in which the user picks one of five types, Hospital, Fatality, Absent, Unknown or
 * Other, with an optional free-text reason, and leaves the choice as text of the form
 * "Type(reason)" in two public static fields. The Builder collects the heading, button texts and
 * listeners, then createDialog inflates the layout into a MyMessageDialog, parses the earlier
 * choice passed as its argument to pre-tick a row and fill its field, and wires row clicks and
 * text watchers that keep selectedText, selected and the Builder's selectedIndex in step. Each
 * click handler ticks one row and makes only that row's reason field visible. The buttons hand
 * control to the caller's listeners without dismissing the dialog, and the static fields are
 * shared by every dialog built here and are reset at each createDialog call.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.android.mobile_emergency.app.activity.MaxByteLengthEditText;

/**
 * The dialog that createDialog returns is a MyMessageDialog, not this class; here the class
 * carries the Builder and the two static result fields.
 */
public class MyMissTypeDialog extends Dialog {
    /**
     * Assigned only by the one-argument constructor.
     */
    private Context context;
    /**
     * Result text: "Type(reason)", a bare type, free text from the Other field, or "Other";
     * createDialog resets it to "" and then to its title argument if that is non-empty.
     */
    public static String selectedText = "";
    /**
     * True while a row is ticked; the positive button uses it to decide whether a blank
     * selectedText becomes "Other".
     */
    public static boolean selected = false;

    public MyMissTypeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyMissTypeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return this for chaining, except setSingleButton. Heading, button texts and
     * singleButton are read once inside createDialog, so they must be set before it; the listeners
     * are looked up at click time.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positiveText;
        private String negativeText;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Assigned in createDialog, so after several calls it refers to the Other field of the
         * latest dialog.
         */
        MaxByteLengthEditText otherEditText;
        /**
         * When true, createDialog hides the negative button.
         */
        boolean singleButton = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * -1 means no row is ticked; 1 to 5 are Hospital, Fatality, Absent, Unknown and Other,
         * matching check1 to check5.
         */
        int selectedIndex = -1;

        /**
         * set the confirm button
         *
         * @param positiveButtonText
         *            the text of the confirm button
         * @param listener
         *            the click listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            // getText returns a CharSequence; the cast holds for a plain string resource, which
            // comes back as a String.
            this.positiveText = (String) context
                    .getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Read by the positive button's click handler when it is pressed, so a listener set after
         * createDialog is still the one called.
         */
        static DialogInterface.OnClickListener getPositiveListener(Builder builder) {
            return builder.positiveListener;
        }

        /**
         * set the cancel button
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Same cast as in setPositiveButton: the resource must be a plain string.
            this.negativeText = (String) context
                    .getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public void setSingleButton(boolean singleButton) {
            this.singleButton = singleButton;
        }

        /**
         * Read by the negative button's click handler at click time, like getPositiveListener.
         */
        static DialogInterface.OnClickListener getNegativeListener(Builder builder) {
            return builder.negativeListener;
        }

        public Builder setTitle(int title) {
            // Same cast as the button setters: the resource must be a plain string.
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * The title parameter is the earlier selection in the "Type(reason)" form used for
         * selectedText, not the heading; the heading comes from the title field set by setTitle.
         */
        public MyMessageDialog createDialog(final String title) {
            /* instantiate the dialog with the custom Theme */

            selectedText = "";
            // Starts as the whole title and is narrowed to the part before '(' when the title
            // holds a reason.
            String t = title;

            // The layout is inflated without a parent, then added to the dialog at full width and
            // wrapped height.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyMessageDialog dialog = new MyMessageDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_miss_type_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Cleared before pre-selection so that a tick from an earlier dialog does not carry
            // over; the branches below set it again when the title names a row.
            selected = false;
            // The five check images in row order; every handler below sets one of them to
            // iv_checked and the rest to iv_no_checked.
            final ImageView checkHospital = (ImageView) layout.findViewById(R.id.check1);
            final ImageView checkFatality = (ImageView) layout.findViewById(R.id.check2);
            final ImageView checkAbsent = (ImageView) layout.findViewById(R.id.check3);
            final ImageView checkUnknown = (ImageView) layout.findViewById(R.id.check4);
            final ImageView checkOther = (ImageView) layout.findViewById(R.id.check5);

            // Each of the four reason fields is set up the same way: emoji support off, its own
            // EmojiFilter capped at 100 bytes, and Enter swallowed. setFilters replaces the view's
            // filter array with the one given.
            final MaxByteLengthEditText hospitalWatch = (MaxByteLengthEditText) layout.findViewById(R.id.et1);
            hospitalWatch.setIsSupportEmoji(false);
            final EmojiFilter FILTER_EMOJII = new EmojiFilter();
            FILTER_EMOJII.setMaxByteLength(100);
            hospitalWatch.setFilters(new InputFilter[]{FILTER_EMOJII});
            // Returning true consumes the Enter key event. IME actions can arrive with a null
            // event; they return false and keep their default handling.
            hospitalWatch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int arg1, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });

            final MaxByteLengthEditText fatalityWatch = (MaxByteLengthEditText) layout.findViewById(R.id.et2);
            fatalityWatch.setIsSupportEmoji(false);
            final EmojiFilter FILTER_EMOJIII = new EmojiFilter();
            FILTER_EMOJIII.setMaxByteLength(100);
            fatalityWatch.setFilters(new InputFilter[]{FILTER_EMOJIII});
            fatalityWatch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int arg1, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });

            final MaxByteLengthEditText absentWatch = (MaxByteLengthEditText) layout.findViewById(R.id.et3);
            absentWatch.setIsSupportEmoji(false);
            final EmojiFilter FILTER_EMOJIIII = new EmojiFilter();
            FILTER_EMOJIIII.setMaxByteLength(100);
            absentWatch.setFilters(new InputFilter[]{FILTER_EMOJIIII});
            absentWatch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int arg1, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });

            final MaxByteLengthEditText unknownWatch = (MaxByteLengthEditText) layout.findViewById(R.id.et4);
            unknownWatch.setIsSupportEmoji(false);
            final EmojiFilter FILTER_EMOJIIIII = new EmojiFilter();
            FILTER_EMOJIIIII.setMaxByteLength(100);
            unknownWatch.setFilters(new InputFilter[]{FILTER_EMOJIIIII});
            unknownWatch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int arg1, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });


            // The row containers are the click targets; clicking a row toggles it, as wired below.
            final RelativeLayout layHospital = (RelativeLayout) layout.findViewById(R.id.lay1);
            final RelativeLayout layFatality = (RelativeLayout) layout.findViewById(R.id.lay2);
            final RelativeLayout layAbsent = (RelativeLayout) layout.findViewById(R.id.lay3);
            final RelativeLayout layUnknown = (RelativeLayout) layout.findViewById(R.id.lay4);
            final RelativeLayout layOther = (RelativeLayout) layout.findViewById(R.id.lay5);

            // The Other field gets the same emoji, 100-byte and Enter setup as the four reason
            // fields.
            otherEditText = (MaxByteLengthEditText) layout.findViewById(R.id.et_other);
            otherEditText.setIsSupportEmoji(false);
            final EmojiFilter FILTER_EMOJI = new EmojiFilter();
            FILTER_EMOJI.setMaxByteLength(100);
            otherEditText.setFilters(new InputFilter[]{FILTER_EMOJI});
            otherEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int arg1, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });
            // Stays "" unless the title has a parenthesised part.
            String reasonStr = "";
            // selectedText starts as the full earlier title, so confirming without changes returns
            // it as given, even for Other rows, whose field shows only the type part.
            if (title != null && !title.equals("")) {
                selectedText = title;
            }

            // split "Type(reason)" into the type and the reason
            if (title != null && title.indexOf("(") > 0 && title.lastIndexOf(")") > title.indexOf("(")) {
                // Uses the first '(' and the last ')': "Hospital(at home)" gives "Hospital" and
                // "at home", and "A(b(c))" gives "A" and "b(c)". A '(' at index 0 is not split, so
                // "(x)" is treated as a type and lands in Other. A title with '(' past index 0
                // but no later ')' is not split either.
                t = title.substring(0, title.indexOf("("));
                // For "Hospital(at home)" the '(' is at index 8 and the ')' at 16, so substring(9,
                // 16) gives "at home".
                reasonStr = title.substring(title.indexOf("(") + 1, title.lastIndexOf(")"));
            } else if ("".equals(title)) {
                t = "";
                reasonStr = "";
            }

            // Untick every row first, so at most the one matched below is ticked.
            checkHospital.setImageResource(R.mipmap.iv_no_checked);
            checkFatality.setImageResource(R.mipmap.iv_no_checked);
            checkAbsent.setImageResource(R.mipmap.iv_no_checked);
            checkUnknown.setImageResource(R.mipmap.iv_no_checked);
            checkOther.setImageResource(R.mipmap.iv_no_checked);
            // Null or empty t leaves every row unticked, selected false and selectedIndex
            // unchanged.
            if (t != null && !t.equals("")) {

                // Only t is lowercased and trimmed, so "HOSPITAL (x)" gives t "HOSPITAL ", which
                // matches. The setText calls in these branches run before the TextWatchers below
                // are added, so they do not rewrite selectedText.
                if (t.toLowerCase().trim().equals("Hospital".toLowerCase())) {
                    checkHospital.setImageResource(R.mipmap.iv_checked);
                    selectedIndex = 1;
                    selected = true;
                    hospitalWatch.setVisibility(View.VISIBLE);
                    hospitalWatch.requestFocus();
                    if(reasonStr != null && !reasonStr.equals("")){
                        // The reason is trimmed before it is shown: "Hospital( ward 3 )" fills the
                        // field with "ward 3".
                        hospitalWatch.setText(reasonStr.trim());
                    }

                } else if (t.toLowerCase().trim().equals("Fatality".toLowerCase())) {
                    checkFatality.setImageResource(R.mipmap.iv_checked);
                    selectedIndex = 2;
                    selected = true;
                    fatalityWatch.setVisibility(View.VISIBLE);
                    fatalityWatch.requestFocus();
                    if(reasonStr != null && !reasonStr.equals("")){
                        fatalityWatch.setText(reasonStr.trim());
                    }
                } else if (t.toLowerCase().trim().equals("Absent".toLowerCase())) {
                    checkAbsent.setImageResource(R.mipmap.iv_checked);
                    selectedIndex = 3;
                    selected = true;
                    absentWatch.setVisibility(View.VISIBLE);
                    absentWatch.requestFocus();
                    if(reasonStr != null && !reasonStr.equals("")){
                        absentWatch.setText(reasonStr.trim());
                    }
                } else if (t.toLowerCase().trim().equals("Unknown".toLowerCase())) {
                    checkUnknown.setImageResource(R.mipmap.iv_checked);
                    selectedIndex = 4;
                    selected = true;
                    unknownWatch.setVisibility(View.VISIBLE);
                    unknownWatch.requestFocus();
                    if(reasonStr != null && !reasonStr.equals("")){
                        unknownWatch.setText(reasonStr.trim());
                    }
                } else {
                    // Any type that is not one of the four names lands here, including free text.
                    // For "Flood(river)" the field shows "Flood" and the reason is dropped from
                    // the field, while selectedText keeps "Flood(river)".
                    checkOther.setImageResource(R.mipmap.iv_checked);
                    selectedIndex = 5;
                    selected = true;
                    if (!t.equals("")) {
                        otherEditText.requestFocus();
                        // The match is case-sensitive: "Other" shows an empty field, but "other"
                        // is shown as the text "other".
                        if (t.equals("Other")) {
                            otherEditText.setText("");
                        } else {
                            otherEditText.setText(t.trim());
                        }
                        otherEditText.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Hospital row, index 1. Clicking an unticked row ticks it and shows its field;
            // clicking the ticked row unticks everything. The next three handlers follow the same
            // pattern with indexes 2, 3 and 4.
            layHospital.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedIndex != 1) {
                        selectedIndex = 1;
                        selected = true;
                        selectedText = "Hospital";
                        checkHospital.setImageResource(R.mipmap.iv_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        hospitalWatch.setVisibility(View.VISIBLE);
                        hospitalWatch.requestFocus();
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.GONE);
                        // Carries over any reason already typed, so a field holding "ward 3" gives
                        // "Hospital(ward 3)". Later typing is kept in step by the field's
                        // TextWatcher.
                        if (!hospitalWatch.getText().toString().trim().equals("")) {

                            selectedText += "("+hospitalWatch.getText().toString().trim() + ")";
                        }

                    } else {
                        // Unticking resets selectedIndex and selected but leaves selectedText as
                        // it was, for example "Hospital(ward 3)". Since selected is now false, the
                        // positive button does not replace it.
                        selectedIndex = -1;
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        selected = false;
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.GONE);
                    }

                }
            });
            // Fatality row, index 2; same toggle as the Hospital row.
            layFatality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedIndex != 2) {
                        selectedIndex = 2;
                        selected = true;
                        selectedText = "Fatality";
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.VISIBLE);
                        fatalityWatch.requestFocus();
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.GONE);
                        if (!fatalityWatch.getText().toString().trim().equals("")) {

                            selectedText += "("+fatalityWatch.getText().toString().trim() + ")";
                        }

                    } else {
                        selectedIndex = -1;
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        selected = false;
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.GONE);
                    }

                }
            });
            // Absent row, index 3; same toggle as the Hospital row.
            layAbsent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedIndex != 3) {
                        selectedIndex = 3;
                        selected = true;
                        selectedText = "Absent";
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.VISIBLE);
                        absentWatch.requestFocus();
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.GONE);
                        if (!absentWatch.getText().toString().trim().equals("")) {

                            selectedText += "("+absentWatch.getText().toString().trim() + ")";
                        }

                    } else {
                        selectedIndex = -1;
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        selected = false;
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.GONE);
                    }

                }
            });
            // Unknown row, index 4. The reason is appended before the views are updated, which
            // gives the same result as the other rows.
            layUnknown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedIndex != 4) {

                        selectedIndex = 4;
                        selected = true;
                        selectedText = "Unknown";
                        if (!unknownWatch.getText().toString().trim().equals("")) {

                            selectedText += "("+unknownWatch.getText().toString().trim() + ")";
                        }
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.VISIBLE);
                        otherEditText.setVisibility(View.GONE);
                        unknownWatch.requestFocus();
                    } else {
                        selected = false;
                        selectedIndex = -1;
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.GONE);
                    }

                }
            });
            // Other row, index 5. The result is the field's free text rather than a fixed type
            // name.
            layOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (selectedIndex != 5) {
                        selectedIndex = 5;
                        selected = true;
                        // " Flood " gives "Flood". An empty field gives "", which the positive
                        // button turns into "Other" because selected is true.
                        selectedText = otherEditText.getText().toString().trim();
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_checked);
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                        otherEditText.setVisibility(View.VISIBLE);
                        otherEditText.requestFocus();

                    } else {
                        // As for the other rows, unticking leaves selectedText unchanged.
                        selectedIndex = -1;
                        checkHospital.setImageResource(R.mipmap.iv_no_checked);
                        checkFatality.setImageResource(R.mipmap.iv_no_checked);
                        checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                        checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                        checkOther.setImageResource(R.mipmap.iv_no_checked);
                        selected = false;
                        otherEditText.setVisibility(View.GONE);
                        hospitalWatch.setVisibility(View.GONE);
                        fatalityWatch.setVisibility(View.GONE);
                        absentWatch.setVisibility(View.GONE);
                        unknownWatch.setVisibility(View.GONE);
                    }

                }
            });

            // The four reason fields have the same watcher, differing only in their row index and
            // type name. Together they block line feeds and keep selectedText in step while their
            // row is ticked.
            hospitalWatch.addTextChangedListener(new TextWatcher() {
                // Snapshot of the text before each change, used to undo an edit that adds a line
                // feed.
                String tmp = "";

                @Override
                public void afterTextChanged(Editable s) {

                    String value = s.toString();
                    // Code point 10 is the line feed. If the new text contains one, the whole edit
                    // is undone by putting back the snapshot.
                    if (value.indexOf(10) >= 0) {
                        // Removing the watcher first stops the setText below from calling this
                        // watcher again and overwriting tmp mid-restore.
                        hospitalWatch.removeTextChangedListener(this);
                        value.replace('\n', '\0');
                        hospitalWatch.setText(tmp);
                        // Puts the cursor at the end of the restored text.
                        hospitalWatch.setSelection(tmp.length());
                        // Re-added so that later edits are watched again.
                        hospitalWatch.addTextChangedListener(this);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    // Stores the text before the change, untrimmed, so a restore keeps surrounding
                    // spaces.
                    tmp = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Only rewrites selectedText while this row is ticked; since setText in
                    // pre-selection runs before this watcher is added, the first rewrite comes
                    // from the user's first edit. Typing "ward 3" gives "Hospital(ward 3)". Only a
                    // truly empty field drops the parentheses, so a field of spaces alone gives
                    // "Hospital()".
                    if(selectedIndex ==1){
                        if (!s.toString().equals("")) {
                            selectedText = "Hospital";
                            selectedText += "(" + s.toString().trim() + ")";
                        } else {
                            selectedText = "Hospital";
                        }
                    }
                }
            });
            // Same watcher as the Hospital field, acting while index 2 is ticked.
            fatalityWatch.addTextChangedListener(new TextWatcher() {
                String tmp = "";

                @Override
                public void afterTextChanged(Editable s) {

                    String value = s.toString();
                    if (value.indexOf(10) >= 0) {
                        fatalityWatch.removeTextChangedListener(this);
                        value.replace('\n', '\0');
                        fatalityWatch.setText(tmp);
                        fatalityWatch.setSelection(tmp.length());
                        fatalityWatch.addTextChangedListener(this);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    tmp = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if(selectedIndex ==2) {
                        if (!s.toString().equals("")) {
                            selectedText = "Fatality";
                            selectedText += "(" + s.toString().trim() + ")";
                        } else {
                            selectedText = "Fatality";
                        }
                    }
                }
            });
            // Same watcher as the Hospital field, acting while index 3 is ticked.
            absentWatch.addTextChangedListener(new TextWatcher() {
                String tmp = "";

                @Override
                public void afterTextChanged(Editable s) {

                    String value = s.toString();
                    if (value.indexOf(10) >= 0) {
                        absentWatch.removeTextChangedListener(this);
                        value.replace('\n', '\0');
                        absentWatch.setText(tmp);
                        absentWatch.setSelection(tmp.length());
                        absentWatch.addTextChangedListener(this);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    tmp = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if(selectedIndex ==3) {
                        if (!s.toString().equals("")) {
                            selectedText = "Absent";
                            selectedText += "(" + s.toString().trim() + ")";
                        } else {
                            selectedText = "Absent";
                        }
                    }
                }
            });
            // Same watcher as the Hospital field, acting while index 4 is ticked.
            unknownWatch.addTextChangedListener(new TextWatcher() {
                String tmp = "";

                @Override
                public void afterTextChanged(Editable s) {

                    String value = s.toString();
                    if (value.indexOf(10) >= 0) {
                        unknownWatch.removeTextChangedListener(this);
                        value.replace('\n', '\0');
                        unknownWatch.setText(tmp);
                        unknownWatch.setSelection(tmp.length());
                        unknownWatch.addTextChangedListener(this);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    tmp = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if(selectedIndex ==4) {
                        if (!s.toString().equals("")) {
                            selectedText = "Unknown";
                            selectedText += "(" + s.toString().trim() + ")";
                        } else {
                            selectedText = "Unknown";
                        }
                    }
                }
            });

            // The button ids must match the ones in my_miss_type_dialog.
            Button btnPositive = (Button) layout.findViewById(R.id.positive_btn);
            Button btnNegative = (Button) layout.findViewById(R.id.negitive_btn);

            // Unlike the reason-field watchers, any edit here ticks the Other row whatever was
            // ticked before and makes the field's text the result. It does not change any reason
            // field's visibility.
            otherEditText.addTextChangedListener(new TextWatcher() {

                private String tmp = "";


                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString();
                    // Same line-feed undo as the reason fields, with the watcher removed around
                    // setText so it is not re-entered.
                    if (value.indexOf(10) >= 0) {
                        otherEditText.removeTextChangedListener(this);
                        otherEditText.setText(tmp);
                        otherEditText.setSelection(tmp.length());
                        otherEditText.addTextChangedListener(this);
                    }
                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // Trimmed here, so undoing a line feed also drops leading and trailing spaces
                    // from the field, which the reason-field watchers keep.
                    tmp = s.toString().trim();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Any edit, even a deletion down to empty, selects Other; an empty result then
                    // becomes "Other" at the positive button.
                    selectedIndex=5;
                    checkHospital.setImageResource(R.mipmap.iv_no_checked);
                    checkFatality.setImageResource(R.mipmap.iv_no_checked);
                    checkAbsent.setImageResource(R.mipmap.iv_no_checked);
                    checkUnknown.setImageResource(R.mipmap.iv_no_checked);
                    checkOther.setImageResource(R.mipmap.iv_checked);
                    selected = true;
                    // For example, typing "Flood " leaves selectedText as "Flood".
                    selectedText=s.toString().trim();

                }
            });

            // set the title
            ((TextView) layout.findViewById(R.id.tv_title)).setText(this.title);

            // Read once here, so setSingleButton must come before createDialog.
            if (singleButton) {
                btnNegative.setVisibility(View.GONE);
            }

            // set the confirm button
            btnPositive.setText(positiveText);

            // The positive listener is looked up at click time, so setPositiveButton must have
            // supplied one before the button is pressed.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With a ticked row and blank text, as when Other is ticked and its field is
                    // empty, the result becomes "Other". With no row ticked, selectedText keeps
                    // whatever it held.
                    if(selected){
                        if(selectedText==null || selectedText.trim().equals("")){
                            selectedText="Other";
                        }
                    }
                    // The listener runs whether or not a
                    // row is selected, and the dialog is not dismissed here, so that is left to
                    // the listener.
                    Builder.getPositiveListener(Builder.this).onClick(
                            dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            // negativeText is set even when singleButton hides the button.
            btnNegative.setText(negativeText);
            // set the cancel button
            btnNegative.setOnClickListener(new View.OnClickListener() {
                // As with the positive button, the negative listener is looked up at click time
                // and must have been supplied through setNegativeButton.
                public void onClick(View v) {
                    // Nothing in the static result fields
                    // is reset on cancel.
                    Builder.getNegativeListener(Builder.this).onClick(
                            dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setContentView(layout);
            // The dialog is returned without being shown; the caller must call show() on it.
            return dialog;
        }
    }


}
