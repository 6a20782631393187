// Stand-in for uCrop's UCrop request builder (com.yalantis.ucrop), which no registry serves as a jar.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds a crop request and starts UCropActivity for its result (the manifest must declare it). The
 * screen writes the cropped picture to the output URI and answers RESULT_OK, or RESULT_ERROR.
 */
public class UCrop {
    /** The request code of the crop result; the callers' onActivityResult handles the crop as request 5. */
    public static final int REQUEST_CROP = 5;
    public static final String EXTRA_INPUT_URI = "input_uri";
    public static final String EXTRA_OUTPUT_URI = "output_uri";
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    public static final String EXTRA_OUTPUT_CROP_ASPECT_RATIO = "com.yalantis.ucrop.CropAspectRatio";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = "com.yalantis.ucrop.ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    public static final String EXTRA_OUTPUT_OFFSET_X = "com.yalantis.ucrop.OffsetX";
    public static final String EXTRA_OUTPUT_OFFSET_Y = "com.yalantis.ucrop.OffsetY";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra("aspect_ratio_x", x);
        intent.putExtra("aspect_ratio_y", y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra("max_size_x", width);
        intent.putExtra("max_size_y", height);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Look-and-feel options of the crop screen. */
    public static class Options {
        private final android.os.Bundle bundle = new android.os.Bundle();

        public void setCircleDimmedLayer(boolean circle) {
            bundle.putBoolean("circle_dimmed_layer", circle);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean("show_crop_grid", show);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean("show_crop_frame", show);
        }
    }
}
