// Stand-in for the QR-code scanner activity (com.zxing.CaptureActivity), which the first commit lacks and no registry serves.
// The camera is a device: the stand-in has none. What the camera would see is a picture given through
// setFrame(Bitmap) (a test gives one; none at first). The scanner reads the code in it with the app's own
// QrCodeUtils and hands the text to the app as the scanner does: AkeyChatUtils.handleQRCode with the
// "purpose" it was started with. No picture, or a picture without a code, is read as none: the scanner
// closes with RESULT_CANCELED.
package com.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;

import ak.im.ui.activity.ActivitySupport;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.QrCodeUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import observer.ResultObserver;

/** The camera QR scanner, reading the picture that stands for the camera's frame. */
public class CaptureActivity extends ActivitySupport {
    private static Bitmap frame;

    /** The picture the camera sees from now on (null: nothing). */
    public static void setFrame(Bitmap picture) {
        frame = picture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String purpose = getIntent().getStringExtra("purpose");
        if (frame == null) {
            closeWithNothing();
            return;
        }
        QrCodeUtils.readQRCodeInfoFromBitmapByRX(frame)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new ResultObserver<String>() {
                    @Override
                    public void onNext(String text) {
                        AkeyChatUtils.handleQRCode(text, getIBaseActivity(), purpose);
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeWithNothing();
                    }
                });
    }

    private void closeWithNothing() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
