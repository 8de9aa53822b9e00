/*
 * Shows a QR code built from the "groupId" intent extra, or from Constants.shortNum when that
 * extra is absent, with the text also shown beneath it. onCreate runs initViews, which measures
 * the screen width, then setListeners, then loadGroupId, which draws a square code two-thirds of
 * that width wide. When a group id is present, back opens DetailsActivity instead of going back
 * normally.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.activity.noticegroup.DetailsActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import java.util.Hashtable;

public class MyQRCodeActivity extends BaseActivity implements View.OnClickListener {
	TextView tvTitle;
	ImageView btnBack;
	ImageView imgQrcode;
	int screenWidth = 0;
	TextView tvQrcodeId;
	String groupId = "";

	/**
	 * @param str：二维码包含的文字信息
	 * @param width：二维码的宽
	 * @param height：二维码的高
	 * @param iv：用来显示二维码的ImageView
	 */
	public void createQrCode(String str, int width, int height, ImageView iv) {
		// Only WriterException is caught; other runtime failures still reach the caller.
		try {
			// skip empty content
			if (str == null || "".equals(str) || str.length() < 1) {
				return;
			}

			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint lets non-ASCII text be encoded.
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width, height, hst);

			// The pixel array is row-major, with index y * width + x. At width 400, the module at
			// x=3, y=2 lands at index 803.
			int[] pixels = new int[width * height];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						// Set modules become opaque black and empty ones opaque white.
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			logging.Logger.log("jdoe", "setImageBitmap");
			iv.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	public void setListeners() {
		btnBack.setOnClickListener(this);
	}

	public void loadGroupId() {
		// A null extra means the user's own code is shown; the title is changed only for a group
		// code.
		groupId = getIntent().getStringExtra("groupId");
		if (groupId != null) {
			// The size derives from screenWidth, so initViews must run first. For example, a width
			// of 1080 gives a 720 by 720 code.
			createQrCode(groupId, screenWidth * 2 / 3, screenWidth * 2 / 3, imgQrcode);
			tvTitle.setText(R.string.MyQRCodeActivity_str1);
			tvQrcodeId.setText("" + groupId);
		} else {
			String myQRCode = "" + Constants.shortNum;
			createQrCode(myQRCode, screenWidth * 2 / 3, screenWidth * 2 / 3, imgQrcode);
			tvQrcodeId.setText("" + Constants.shortNum);
		}
	}

	public void initViews() {
		tvTitle = findViewById(R.id.tv_common_title);
		tvTitle.setText(R.string.main_str53);
		btnBack = findViewById(R.id.back_btn);
		btnBack.setVisibility(View.VISIBLE);
		imgQrcode = findViewById(R.id.img_qrcode);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The title is made 10 pixels narrower than the code, so 710 for a 1080-pixel screen.
		tvTitle.getLayoutParams().width = screenWidth * 2 / 3 - 10;
		tvQrcodeId = findViewById(R.id.tv_qrcode_id);
	}

	@Override
	public void onBackPressed() {
		// A non-empty group id sends the user to DetailsActivity and closes this screen; an empty
		// or null id falls back to the normal back behaviour.
		if (groupId != null && !groupId.equals("")) {
			startActivity(new Intent(MyQRCodeActivity.this, DetailsActivity.class));
			finish();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_myqr_code);
		initViews();
		setListeners();
		loadGroupId();
	}

	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Registers this screen as the current context. If the session has ended, it finishes;
		// otherwise it resets the background unread count and sends message 5 to the main handler.
		Constants.mContext = this;
		Constants.isStop = false;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if (NoticeSender.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			NoticeSender.mainHandler.sendMessage(msg);
		}
	}
}
