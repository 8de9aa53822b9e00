package com.zallania.jalsatec.MyView;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that, while folded, shows at most foldLine lines ending with the unfold text; a tap on
 * a folded text calls the expand listener.
 */
public class EllipsizeText extends TextView {

	public interface ExpandListener {
		void expandText();
	}

	private int foldLine = 3;
	private boolean isFold = true;
	/** Shown by the caller after a folded text; kept with the view. */
	private String unFoldText = "...";
	/** The prefix (e.g. "Sent to:") that starts the text. */
	private String alertToInfoTag;
	private ExpandListener expandListener;

	public EllipsizeText(Context context) {
		this(context, null);
	}

	public EllipsizeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFold();
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expandListener != null && isFold && isFolded()) {
					expandListener.expandText();
				}
			}
		});
	}

	public void setFoldLine(int foldLine) {
		this.foldLine = foldLine;
		applyFold();
	}

	public void setmFoldLine(int foldLine) {
		setFoldLine(foldLine);
	}

	public void setIsFold(boolean isFold) {
		this.isFold = isFold;
		applyFold();
	}

	public void setUnFoldText(String unFoldText) {
		this.unFoldText = unFoldText;
	}

	public void setAlertToInfoTag(String tag) {
		this.alertToInfoTag = tag;
	}

	public void setExpandListener(ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	/** Folded: the text needs more than foldLine lines, so maxLines cut it and its last shown line ends in an ellipsis. */
	private boolean isFolded() {
		Layout layout = getLayout();
		return layout != null && layout.getLineCount() > 0
				&& (layout.getLineCount() > foldLine || layout.getEllipsisCount(layout.getLineCount() - 1) > 0);
	}

	private void applyFold() {
		if (isFold) {
			setMaxLines(foldLine);
			setEllipsize(android.text.TextUtils.TruncateAt.END);
		} else {
			setMaxLines(Integer.MAX_VALUE);
			setEllipsize(null);
		}
	}
}
