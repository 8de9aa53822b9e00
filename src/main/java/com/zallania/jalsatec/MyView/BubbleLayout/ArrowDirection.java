package com.zallania.jalsatec.MyView.BubbleLayout;

/** Side of the bubble that carries the arrow. */
public enum ArrowDirection {
	LEFT, RIGHT, TOP, BOTTOM
}
