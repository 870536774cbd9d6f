/*
 * Takes one screenshot through MediaProjection in three steps: onCreate asks for capture consent,
 * onActivityResult builds an ImageReader-backed virtual display at the real screen size, and
 * FrameListener turns the first frame into a bitmap, saves it and releases the capture objects.
 * The width and height fields are set in onActivityResult and read by the listener for its stride
 * and crop math, so frames can only arrive after they are filled. saveBitmap is static and works
 * on any bitmap given to it.
 */
package com.prinenix.assitivetouch.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.prinenix.assitivetouch.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Transparent screen that asks for screen capture, saves one frame as a PNG under
 * Pictures/Screenshots, toasts the path and closes. A refused request just closes it.
 */
public class ScreenShotActivity extends Activity {

    /**
     * Matched in onActivityResult so results of any other request are ignored.
     */
    private static final int REQUEST_SCREENSHOT = 1021;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREENSHOT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for some other request leaves the activity open; only this request's refusal or
        // success ends it.
        if (requestCode != REQUEST_SCREENSHOT) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, data);

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the capture covers the whole display rather
        // than only the app area.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        // Two images let acquireLatestImage drop an older frame while a newer one waits, instead
        // of stalling the reader.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        // A null handler delivers callbacks on this thread's looper, here the main thread.
        imageReader.setOnImageAvailableListener(new FrameListener(), null);
    }

    class FrameListener implements ImageReader.OnImageAvailableListener {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            // acquireLatestImage gives null when no new image is ready, so the listener stays set
            // and waits for the next call.
            if (image == null) {
                return;
            }
            // Only the first frame is wanted.
            reader.setOnImageAvailableListener(null, null);

            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            // Row stride can exceed the visible width; e.g. width 1080, pixel stride 4, row stride
            // 4352 gives 4352 - 4320 = 32 bytes, so the padded bitmap is 1080 + 32 / 4 = 1088
            // pixels wide and is then cropped back to 1080.
            int rowPadding = plane.getRowStride() - pixelStride * width;
            // Rows may be padded, so the bitmap is made wide enough for the stride and then cropped.
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            // The pixels are already copied into the bitmap, so the image can go back to the
            // reader.
            image.close();
            Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);

            File file = saveBitmap(ScreenShotActivity.this, bitmap);
            if (file != null) {
                ToastUtils.showToast(ScreenShotActivity.this, file.getAbsolutePath(), Toast.LENGTH_SHORT);
            }

            // Teardown runs display, then reader, then projection, so nothing renders into a
            // closed surface.
            virtualDisplay.release();
            imageReader.close();
            mediaProjection.stop();
            finish();
        }
    }

    /**
     * Writes the bitmap as a time-stamped PNG under the app's own Pictures/Screenshots, which needs
     * no run-time permission. Returns the file, or null if it could not be written.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Screenshots/Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".png");
        // Creates the Screenshots folder on first use; if that fails, opening the stream throws
        // and null is returned.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is null when its constructor threw, and then there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
