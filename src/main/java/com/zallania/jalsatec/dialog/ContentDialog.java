/*
 * An AlertDialog that uses a caller-chosen layout resource as its whole content when it is first
 * created, and carries a text value with a getter and a setter.
 */
package com.zallania.jalsatec.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class ContentDialog extends AlertDialog {

	private String text = "";
	private String title = null;
	private int layoutRes;

	public ContentDialog(Context context, int resLayout) {
		super(context);
		layoutRes = resLayout;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
	}

}
