package com.zallania.jalsatec.activity.myaccount;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.SignedInApp;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/** The group details' QR row shows a QR code that reads back as the group's id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MyQRCodeTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void groupQrCodeReadsAsTheGroupId() throws Exception {
        ChatActivity chat = SignedInApp.openChat(SignedInApp.signIn("alice", "alice-pass-1"), 5001);
        SignedInApp.openDetails(chat).findViewById(R.id.lay_groupid).performClick();
        MyQRCodeActivity screen = Robolectric.buildActivity(MyQRCodeActivity.class,
                SignedInApp.awaitStarted(MyQRCodeActivity.class)).setup().get();
        assertEquals("5001", ((TextView) screen.findViewById(R.id.tv_qrcode_id)).getText().toString());

        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("5001", read);
    }
}
