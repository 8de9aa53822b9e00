package com.zallania.jalsatec.MyView;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Input filter that drops emoji (surrogate pairs and symbol characters) and, when set, caps the
 * text by encoded byte count or by character count, and drops line breaks or spaces.
 */
public class EmojiFilter implements InputFilter {

	/** 0 or less: no cap. */
	private int maxByteLength = 0;
	/** 0 or less: no cap. */
	private int maxCharacterLength = 0;
	private boolean enableEnter = true;
	private boolean enableSpaceCharacter = true;

	public void setMaxByteLength(int maxByteLength) {
		this.maxByteLength = maxByteLength;
	}

	public void setMaxCharacterLength(int maxCharacterLength) {
		this.maxCharacterLength = maxCharacterLength;
	}

	public void isEnableEnter(boolean enableEnter) {
		this.enableEnter = enableEnter;
	}

	public void setEnableSpaceCharacter(boolean enableSpaceCharacter) {
		this.enableSpaceCharacter = enableSpaceCharacter;
	}

	static boolean isEmoji(int codePoint) {
		return Character.isSupplementaryCodePoint(codePoint)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| codePoint == 0x200D || codePoint == 0xFE0F || codePoint == 0x20E3;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder();
		boolean changed = false;
		for (int i = start; i < end; ) {
			int cp = Character.codePointAt(source, i);
			int n = Character.charCount(cp);
			boolean drop = isEmoji(cp)
					|| (!enableEnter && (cp == '\n' || cp == '\r'))
					|| (!enableSpaceCharacter && cp == ' ');
			if (drop) {
				changed = true;
			} else {
				kept.appendCodePoint(cp);
			}
			i += n;
		}
		CharSequence result = changed ? kept : source.subSequence(start, end);
		// trim from the end until the new text fits the caps
		while (result.length() > 0 && tooLong(dest, dstart, dend, result)) {
			int cut = result.length() - 1;
			if (cut > 0 && Character.isLowSurrogate(result.charAt(cut))) cut--;
			result = result.subSequence(0, cut);
			changed = true;
		}
		return changed ? result : null;
	}

	private boolean tooLong(Spanned dest, int dstart, int dend, CharSequence insert) {
		String text = new SpannableStringBuilder(dest).replace(dstart, dend, insert).toString();
		if (maxCharacterLength > 0 && text.length() > maxCharacterLength) return true;
		return maxByteLength > 0 && text.getBytes().length > maxByteLength;
	}
}
