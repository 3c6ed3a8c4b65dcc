package cc.pk.edas.tmcv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import cc.pk.edas.tmcv.android.view.AutoRatioImageview;
import cc.pk.edas.tmcv.android.view.CircleProgressBar;
import cc.pk.edas.tmcv.android.view.FaceMask;
import detect.face.core.model.DetectionResult;
import detect.face.core.model.info.FaceInfo;
import liveness.ui.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks that the SDK's custom views measure and draw as expected and that the loading dialog
 * stays up, with no server involved. Each view is built against a plain Activity and measured
 * through measure, whose exact width and capped height let the view choose its own height. The
 * expected sizes come from the views' own rules: the image follows a ratio or its drawable's
 * shape, the progress ring stays square, and the face mask maps a 0..1 face rect onto its size.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    /**
     * The activity is built per test instance, so every test gets a fresh host for inflating views
     * and for use as view context.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Width is exact and height only a ceiling, so each view picks its own height up to the given
     * limit.
     */
    public static void measure(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }

    @Test
    public void viewsMeasureAndDraw() {
        AutoRatioImageview image = (AutoRatioImageview) activity.getLayoutInflater().inflate(R.layout.idcard_layout, null)
                .findViewById(R.id.idcard_photo);
        // Width 200 with room up to 1000; the layout's own ratio decides the 126.
        measure(image, 200, 1000);
        assertEquals(126, image.getMeasuredHeight());
        // With ratio -1 the expected height follows the drawable: the 40x30 bitmap at width 200
        // gives 200 * 30 / 40 = 150.
        image.ratio = -1;
        image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        measure(image, 200, 1000);
        assertEquals(150, image.getMeasuredHeight());

        CircleProgressBar progress = new CircleProgressBar(activity, null);
        // Given 190 wide and at most 95 high, the test expects a 95 by 95 square, the smaller side
        // on both axes.
        measure(progress, 190, 95);
        assertEquals(95, progress.getMeasuredWidth());
        assertEquals(95, progress.getMeasuredHeight());

        FaceMask mask = new FaceMask(activity, null);
        DetectionResult result = new DetectionResult();
        result.face = new FaceInfo();
        result.face.rect = new RectF(0.125f, 0.25f, 0.375f, 0.5f);
        mask.setFaceInfo(result);
        // Laying out first gives the mask its 80x80 size, which onDraw uses to scale the face
        // rect.
        mask.layout(0, 0, 80, 80);
        mask.onDraw(new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        // The expected rect is mirrored left to right: left = 80 - 0.375 * 80 = 50 and right = 80
        // - 0.125 * 80 = 70, while top and bottom scale straight to 0.25 * 80 = 20 and 0.5 * 80 =
        // 40.
        assertEquals(new RectF(50, 20, 70, 40), mask.maskRect);
    }

    @Test
    public void loadingDialogShowsItsMessageAndStays() {
        LoadingDialog dialog = new LoadingDialog(activity, "上传中", R.raw.loading1);
        dialog.show();
        assertEquals("上传中", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Back does not dismiss the dialog: it is not cancelable and is still showing afterwards.
        dialog.onBackPressed();
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(dialog.isShowing());
    }
}
