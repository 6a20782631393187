package ak.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Reads QR codes out of pictures (zxing). The Rx forms emit the code's text once, or an error
 * when the picture holds no readable code; they run on the subscriber's scheduler.
 */
public class QrCodeUtils {
    /** Pictures are scaled down to at most this many pixels a side before reading. */
    private static final int MAX_SIDE = 1024;

    public static Observable<String> readQRCodeInfoFromBitmapByRX(Bitmap bitmap) {
        return Observable.fromCallable(() -> readQRCodeInfoFromBitmap(bitmap));
    }

    /** The text of the QR code in the picture file. */
    public static Observable<String> recognizeQRCode(String imagePath) {
        return Observable.fromCallable(() -> readQRCodeInfoFromBitmap(decodeScaled(imagePath)));
    }

    /** The text of the QR code in the bitmap; throws zxing's NotFoundException when there is none. */
    public static String readQRCodeInfoFromBitmap(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result = new MultiFormatReader().decode(binaryBitmap, hints);
        return result.getText();
    }

    private static Bitmap decodeScaled(String imagePath) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            throw new FileNotFoundException("no picture at " + imagePath);
        }
        return bitmap;
    }
}
