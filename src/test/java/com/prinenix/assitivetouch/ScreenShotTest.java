/*
 * Checks ScreenShotActivity's capture request, its refusal path and its file output. On start the
 * activity asks for the result of the system screen-capture intent and finishes when that request
 * is cancelled. Its static saveBitmap writes a bitmap as a time-stamped PNG under the app's
 * external pictures directory.
 */
package com.prinenix.assitivetouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;

import com.prinenix.assitivetouch.UI.ScreenShotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {

    @Test
    public void requestsCaptureClosesWhenRefusedAndSavesPng() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ScreenShotActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity screen = Robolectric.buildActivity(ScreenShotActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Intent expected = ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // only the intent's identity is matched.
        assertTrue(expected.filterEquals(request.intent));
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());

        // A 6 by 4 solid red frame is enough to check a lossless round trip through the PNG file.
        Bitmap frame = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The already finishing activity still serves as the context for locating the output
        // directory.
        File file = ScreenShotActivity.saveBitmap(screen, frame);
        File dir = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Screenshots");
        assertEquals(dir, file.getParentFile());
        // The name must be "Screenshot_" plus an 8-digit and a 6-digit stamp joined by a dash,
        // then ".png".
        assertTrue(file.getName().matches("Screenshot_\\d{8}-\\d{6}\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(6, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(2, 2));
    }
}
