/*
 * Builds JSON text from three intent extras and sizes a square code to three quarters of the
 * screen's shorter side. It renders the code through ZXing into a black and white bitmap; if
 * encoding throws, the failure is only logged and the image stays empty.
 */
package ak.im.ui.activity;

import ak.im.utils.Log;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import carrot.chat.com.R;

/**
 * Shows the QR code of a user ("type" "userinfo") or a server ("server"): the JSON object of
 * "type", "info" and "name" that the app's own scan (AkeyChatUtils.handleQRCodeData) reads back.
 */
public class QRCodeActivity extends SwipeBackActivity {
    private static final String TAG = "QRCodeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_layout);
        Intent intent = getIntent();
        JSONObject content = new JSONObject();
        content.put("type", intent.getStringExtra("type"));
        content.put("info", intent.getStringExtra("info"));
        content.put("name", intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.media_title)).setText(intent.getStringExtra("name"));
        // E.g. a 1080 x 1920 screen gives min 1080, and 1080 * 3 / 4 = 810 pixels per side in
        // integer math.
        int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 3 / 4;
        try {
            ((ImageView) findViewById(R.id.media_image)).setImageBitmap(encode(content.toJSONString(), size));
        } catch (Exception e) {
            Log.w(TAG, "make qr code failed:" + e.getMessage());
        }
    }

    private static Bitmap encode(String text, int size) throws Exception {
        // The bitmap takes its dimensions from the returned matrix and not from size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major layout puts pixel (x, y) at y * w + x; a set module is black and any
                // other is white.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
