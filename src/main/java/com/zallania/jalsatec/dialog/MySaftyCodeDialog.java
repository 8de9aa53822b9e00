/*
 * Builds a dialog that shows a verification-code image, with a button that draws a new one, plus
 * positive and negative buttons that report to listeners set through the builder. The image comes
 * from the shared VerifyCodeGenerator instance, both when create runs and on each press of the
 * change button. After the positive listener returns, the handler logs that generator's current
 * code. Texts and listeners must be set before create, which reads them once.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.support.VerifyCodeGenerator;

import logging.Logger;

public class MySaftyCodeDialog extends Dialog {

	/**
	 * Set only by the one-argument constructor; create uses the themed constructor, so it stays
	 * null in dialogs built there.
	 */
	private Context context;
	public static String safetyCode = "";

	public MySaftyCodeDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MySaftyCodeDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private View customView;
		private String title;
		private String message;
		private EditText codeInput;
		private String positiveText;
		private String negativeText;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		static OnClickListener getNegativeListener(Builder builder){
			return builder.negativeListener;
		}

		static OnClickListener getPositiveListener(Builder builder){
			return builder.positiveListener;
		}

		/**
		 * Returns a new dialog on each call; the image view is final so that the change-code
		 * handler can later replace its bitmap.
		 */
		public MySaftyCodeDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final MySaftyCodeDialog dialog = new MySaftyCodeDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.saftycode_view,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
			Button negativeButton = (Button) layout.findViewById(R.id.negitive_btn);
			EditText et_code = (EditText) layout.findViewById(R.id.et_code);
			final ImageView img_code = (ImageView) layout.findViewById(R.id.img_code);
			Button bt_change_code = (Button) layout.findViewById(R.id.bt_change_code);

			// Each created dialog starts with a freshly generated image instead of reusing an
			// earlier dialog's image.
			img_code.setImageBitmap(VerifyCodeGenerator.getInstance().createBitmap());

			bt_change_code.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v){
					Bitmap bitmap = VerifyCodeGenerator.getInstance().createBitmap();//创建验证码图片
					img_code.setImageBitmap(bitmap);
				}
			});

			// Null when no positive text was set, which TextView shows as empty.
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener runs first, so the code is logged even if the listener
					// dismisses the dialog, but it is not logged if the listener throws.
					getPositiveListener(Builder.this).onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
					Logger.log("dev_user", "code=" + VerifyCodeGenerator.getInstance().getCode());
				}
			});

			negativeButton.setText(negativeText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getNegativeListener(Builder.this).onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
					return;
				}
			});

			dialog.setContentView(layout);

			return dialog;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Builder setCustomView(View v) {
			customView = v;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
										 OnClickListener listener) {
			// The resource must be plain text, because the CharSequence from getText is cast to
			// String.
			this.negativeText = (String) context.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
										 OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;

		}

		public Builder setPositiveButton(int positiveButtonText,
										 OnClickListener listener) {
			this.positiveText = (String) context.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
										 OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
	}
}
