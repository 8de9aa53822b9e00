/*
 * Keeps a fixed prefix (preString) at the start of an editable field, followed by the user's own
 * text (mRealText), and stops taps, cursor moves and the delete key from reaching into the prefix.
 * hintLength holds the prefix length and is re-synced from preString before most cursor checks.
 * Callers set the prefix with setPreString, then fill the field with setRealText or
 * showPreviewText. Inside ChatActivity the prefix is redrawn bold through initTextViewColor.
 */
package com.zallania.jalsatec.widget;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import logging.Logger;

public class MyEditText extends EditText {
	private final String TAG = "MyEditText";

	private int hintLength;
	/**
	 * Set just before onSelectionChanged calls setSelection, so the nested callback that call
	 * triggers is skipped once and cannot loop.
	 */
	boolean flag = false;
	private String preString;
	private String mRealText;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.preString = "";
		this.mRealText = "";
		setSelection(getText().length());
	}

	private int toType = 0;

	private void setHintLength(int hintLength) {
		this.hintLength = hintLength;
	}

	public void clearPreText() {
		// Reads the user text first, because getRealText cuts at hintLength and setPreString("")
		// resets it to 0.
		String realText = getRealText();
		setPreString("");
		mRealText = realText;
		setText(realText);
		setSelection(getText().length());
	}

	public void clearRealText() {
		mRealText = "";
		setText(preString);
		setSelection(getText().length());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int i = event.getKeyCode();
		if (i == KeyEvent.KEYCODE_DEL) { // 处理小键盘删除键
			Logger.log(TAG, "神奇的拦截了");
			int selectionStart = getSelectionStart();
			if (preString.length() != hintLength) {
				hintLength = preString.length();
			}
			try {
				// With the cursor at or before the prefix end, the text is rebuilt from preString
				// and mRealText and the key is consumed, so no prefix character is removed;
				// otherwise the normal handler runs.
				if (selectionStart <= hintLength) {
					if (preString != null && !preString.equals("")) {
						setText(preString + mRealText);
						if (preString != null && !preString.equals("")) {
							initTextViewColor(preString + mRealText, this,
									getContext(), 0, preString.length());
						}
						setSelection(hintLength);
						return true;
					}
				}
			} catch (Exception e) {
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * @return the hintLength
	 */
	public int getHintLength() {
		return hintLength;
	}

	/**
	 * @return the preString
	 */
	public String getPreString() {
		return preString;
	}

	public String getRealText() {
		try {
			// Cuts the prefix off the trimmed text: prefix "Re:" (hintLength 3) and text
			// "Re:hello" give "hello". A text shorter than hintLength makes substring throw, and
			// the result is then "".
			mRealText = getText().toString().trim().substring(hintLength);
		} catch (Exception e) {
			mRealText = "";
		}
		return mRealText;
	}

	public void initTextViewColor(String str, EditText text,
			final Context context, int indexStart, int indexEnd) {
		// Styling happens only inside ChatActivity; elsewhere the text is left as set. The user
		// text is escaped so that Html.fromHtml shows "<" and ">" literally and keeps line breaks.
		// mRealText itself is left unescaped; only the displayed copy is escaped.
		if (context != null && context instanceof ChatActivity) {
			String shownText = mRealText;
			if (shownText != null && !shownText.equals("")) {
				shownText = shownText.replace("<", "&lt;");
				shownText = shownText.replace(">", "&gt;");
				shownText = shownText.replace("\n", "<br>");
			}
			text.setText(Html.fromHtml("<b>" + preString + "</b>" + shownText));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.log("zhujian", "edittext onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int arg0, KeyEvent arg1) {
		Logger.log("zhujian", "edittext onKeyLongPress");
		return super.onKeyLongPress(arg0, arg1);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		Logger.log("zhujian", "selStart:" + selStart + ";selEnd:"
				+ selEnd + "hintLength=" + hintLength + "allLength="
				+ getText().length());
		// Skips the callback caused by this method's own setSelection and clears the flag for the
		// next one.
		if (flag) {
			flag = false;
			return;
		} else {
			int allLength = getText().length();
			// With no user text, any cursor inside the prefix goes to its end.
			if (selStart < hintLength
					&& (mRealText == null || mRealText.length() == 0)) {
				flag = true;
				if (preString.length() != hintLength) {
					hintLength = preString.length();
				}
				try {
					setSelection(hintLength);
				} catch (Exception e) {
				}
			} else if (selStart < hintLength && !mRealText.equals("")
					&& selStart == selEnd) {
				flag = true;
				try {
					setSelection(hintLength);
				} catch (Exception e) {
				}
			} else if (selStart < hintLength && !mRealText.equals("")
					&& !(selStart == 0 && selEnd == allLength)) {
				flag = true;
				try {
					setSelection(hintLength);
				} catch (Exception e) {

				}
			} else if (selStart < hintLength && !mRealText.equals("")
					&& (selStart == 0 || selEnd == allLength)) {
				flag = true;
				selStart = hintLength;
				try {
					setSelection(selStart, allLength);
				} catch (Exception e) {

				}
			}
		}
		// Keeps the values passed on from being negative or reversed.
		if (selStart < 0) {
			selStart = 0;
		}
		if (selEnd < selStart) {
			selEnd = selStart;
		}
		super.onSelectionChanged(selStart, selEnd);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The parent places the cursor for the tap first; a position inside the prefix is then
		// pushed to its end, and the touch is always consumed.
		super.onTouchEvent(event);
		int i = getSelectionStart();
		if (preString.length() != hintLength) {
			hintLength = preString.length();
		}
		try {
			if (i < hintLength) {
				setSelection(hintLength);
			}
		} catch (Exception e) {
		}
		return true;
	}

	public void setPreString(String preString) {
		// Allows 500 characters of user text on top of the prefix, so a 4-character prefix gives a
		// limit of 504.
		if (preString != null && !preString.equals("")) {
			setHintLength(preString.length());
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(500
					+ preString.length()) });
		} else {
			setHintLength(0);
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		}
		this.preString = preString;
	}

	public String setRealText(String realText) {

		// Returns the given text unchanged.
		if (preString != null && !preString.equals("")) {
			setText(preString + realText);
			initTextViewColor(preString + realText, this, getContext(), 0,
					preString.length());
		} else {
			setText(realText);
		}
		this.mRealText = realText;
		return realText;
	}

	public void showPreviewText() {
		// With no user text only the prefix is shown; either way the cursor ends at the end of the
		// text.
		if (mRealText != null && mRealText.equals("")) {
			setText(preString);
			if (preString != null && !preString.equals("")) {
				initTextViewColor(preString, this, getContext(), 0,
						preString.length());
			}
		} else {
			setText(preString + mRealText);
			if (preString != null && !preString.equals("")) {
				initTextViewColor(preString + mRealText, this, getContext(), 0,
						preString.length());
			}
		}
		setSelection(getText().length());
	}
}
