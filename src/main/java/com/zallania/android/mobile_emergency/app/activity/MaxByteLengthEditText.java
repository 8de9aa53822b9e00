/*
 * An EditText that trims each typed or pasted insertion so the whole text, encoded with the
 * default charset, fits in maxByteLength bytes, after optionally dropping characters outside the
 * Basic Multilingual Plane. Both constructors install the filter with setFilters, which replaces
 * any filter set earlier, such as one from android:maxLength.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaxByteLengthEditText extends EditText{
	
	/**
	 * Effectively no limit until setMaxByteLength is called; a new limit applies only to later
	 * edits.
	 */
	private int maxByteLength = 999999999;
	private boolean isSupportEmoji = true;
	
	private InputFilter byteLengthFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			try {
				if (!isSupportEmoji) {
					// drop emoji (characters outside the basic plane)
					StringBuilder kept = new StringBuilder();
					CharSequence typed = source.subSequence(start, end);
					for (int i = 0; i < typed.length(); i += Character.charCount(Character.codePointAt(typed, i))) {
						if (!Character.isSupplementaryCodePoint(Character.codePointAt(typed, i)))
							kept.appendCodePoint(Character.codePointAt(typed, i));
					}
					source = kept;
					start = 0;
					end = kept.length();
				}
				boolean tooLong;
				// drop characters from the end until the resulting text fits in maxByteLength bytes
				do {
					// Measures the text the edit would produce. For example, with a limit of 5 and
					// UTF-8, inserting two three-byte characters into an empty field makes 6
					// bytes, so one character is dropped and 3 bytes are kept.
					tooLong = end > start && new SpannableStringBuilder(dest).replace(dstart, dend, source.subSequence(start, end)).toString()
							.getBytes().length > maxByteLength;
					if (tooLong) {
						// Steps back by a whole code point so a surrogate pair is never split.
						end = Math.max(start, Character.offsetByCodePoints(source, end, -1));
						source = source.subSequence(start, end);
						end -= start;
						start = 0;
					}
				} while (tooLong);
				return source;
	        } catch (Exception e) {
	        	return "";
	        }
		}
	};

	private void installFilter() {
		setFilters(new InputFilter[] {byteLengthFilter});
	}

	public int getMaxByteLength() {
		return maxByteLength;
	}
	public void setMaxByteLength(int maxByteLength) {
		this.maxByteLength = maxByteLength;
	}
	
	public void setIsSupportEmoji(boolean isSupportEmoji) {
		this.isSupportEmoji = isSupportEmoji;
	}

	public MaxByteLengthEditText(Context context) {
		super(context);
		installFilter();
	}
	public MaxByteLengthEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		installFilter();
	}
}
