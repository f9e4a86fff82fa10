/*
 * Drives MainActivity through its Flutter method channel with ScanStart.call and collects every
 * answer in replies. The camera provider is one shared object: show puts text before the lens, and
 * the bound ImageAnalysis turns it into a frame. Each test starts from an unbound provider, calls
 * startScanning (granting the camera permission or not), and then checks the added views, the
 * bindings, the frames' close counts and the single answer sent back.
 */
package talbetec.pixelconcept.de.talbetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.Futures;
import com.google.mlkit.vision.text.TextRecognition;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String VIN = "1HGCM82633A004352";
    private final List<Object> replies = new ArrayList<>();
    /**
     * Answers land in replies: successes as their value, errors as "error <code> <message>", and
     * notImplemented as "not implemented".
     */
    private final MethodChannel.Result result = ScanStart.answer(replies::add);
    private ProcessCameraProvider camera;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The provider is one shared object, so unbinding here keeps use cases bound by an earlier
        // test out of the assertions.
        camera = Futures.getDone(ProcessCameraProvider.getInstance(activity));
        camera.unbindAll();
    }

    private void startWithPermission() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanStart.call(activity, "startScanning", result);
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Idling the main looper runs the work the analyzer posted; exactly one frame means exactly
     * one ImageAnalysis is bound.
     */
    private ImageProxy show(String text) throws Exception {
        List<ImageProxy> frames = camera.show(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, frames.size());
        return frames.get(0);
    }

    @Test
    public void startScanningWithPermissionAddsViewsAndBindsBackCamera() {
        startWithPermission();
        assertEquals(2, content().getChildCount());
        assertTrue(content().getChildAt(0) instanceof PreviewView);
        assertTrue(content().getChildAt(1) instanceof ImageView);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content().getChildAt(0).getLayoutParams();
        // On a display 1000 pixels wide and 2000 high, the preview is 700 pixels wide with a
        // 500-pixel top margin; the height is a fixed 50 pixels.
        assertEquals((int) (metrics.widthPixels * 0.70), params.width);
        assertEquals(50, params.height);
        assertEquals((int) (metrics.heightPixels * 0.25), params.topMargin);
        assertEquals(Gravity.CENTER_HORIZONTAL, params.gravity);
        List<Object> bound = new ArrayList<>();
        // getBound keeps binding order, so Preview must be bound before ImageAnalysis, both on the
        // back camera.
        camera.getBound().forEach((useCase, selector) -> {
            assertSame(CameraSelector.DEFAULT_BACK_CAMERA, selector);
            bound.add(useCase.getClass());
        });
        assertEquals(List.of(Preview.class, ImageAnalysis.class), bound);
        // startScanning sends no answer when it starts; its only answer comes when a VIN is found
        // or the permission is refused.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void withoutPermissionAsksForCameraAndGrantStartsIt() {
        ScanStart.call(activity, "startScanning", result);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertTrue(camera.getBound().isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant path runs posted main-thread work, so the bindings appear only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, camera.getBound().size());
        assertEquals(2, content().getChildCount());
    }

    @Test
    public void denialEmptyAnswerOrOtherCodeShowsToastAndAnswersStartOnce() {
        ScanStart.call(activity, "startScanning", result);
        // The permission is granted before the callbacks, so the outcome must come from their
        // arguments: a denial, an empty answer and the unknown code 1002 each count as refusal.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] permissions = {Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        activity.onRequestPermissionsResult(1002, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three calls shows a toast, but only the first refusal answers the start
        // call.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Camera permission denied", ShadowToast.getTextOfLatestToast());
        assertEquals(0, content().getChildCount());
        assertEquals(List.of("error PERMISSION_DENIED Camera permission denied"), replies);
    }

    @Test
    public void firstVinLineAnswersWithItsSymbolsUnbindsAndShowsFrame() throws Exception {
        startWithPermission();
        assertEquals(1, show("ABC").getCloseCount());
        assertTrue(replies.isEmpty());

        // Both 17-character lines qualify, but only the first match is reported.
        ImageProxy frame = show("AB CD\n" + VIN + "\nJH4KA7561PC008269");
        assertEquals(1, frame.getCloseCount());
        assertEquals(1, replies.size());
        Map<?, ?> reply = (Map<?, ?>) replies.get(0);
        assertEquals(VIN, reply.get("vin"));
        StringBuilder characters = new StringBuilder();
        for (Object symbol : (List<?>) reply.get("confidence")) {
            characters.append(((Map<?, ?>) symbol).get("character"));
            assertEquals(1f, ((Map<?, ?>) symbol).get("confidence"));
        }
        assertEquals(VIN, characters.toString());
        assertTrue(camera.getBound().isEmpty());
        // The frame image is as wide as its UTF-8 bytes: 6 for "AB CD\n", 17, 1 for "\n" and 17,
        // giving 41. The corner pixel is expected to hold 0x41, the byte of the leading 'A', in
        // each colour channel with full alpha.
        Bitmap shown = ((BitmapDrawable) ((ImageView) content().getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(41, shown.getWidth());
        assertEquals(0xFF414141, shown.getPixel(0, 0));
    }

    @Test
    public void linesThatAreNotVinsAreIgnored() throws Exception {
        startWithPermission();
        // Each line fails one rule: 16 characters, 18 characters, a trailing I, O or Q, or a
        // trailing '-'.
        ImageProxy frame = show("1HGCM82633A00435\n1HGCM82633A0043521\n1HGCM82633A00435I\n"
                + "1HGCM82633A00435O\n1HGCM82633A00435Q\n1HGCM82633A00435-");
        assertEquals(1, frame.getCloseCount());
        assertTrue(replies.isEmpty());
        assertEquals(2, camera.getBound().size());
    }

    @Test
    public void laterFrameDoesNotAnswerAgain() throws Exception {
        startWithPermission();
        // The looper is not idled between the two frames, yet only the first frame's VIN is
        // answered.
        ImageProxy first = camera.show(VIN).get(0);
        ImageProxy second = camera.show("JH4KA7561PC008269").get(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals(VIN, ((Map<?, ?>) replies.get(0)).get("vin"));
        assertEquals(1, first.getCloseCount());
        assertEquals(1, second.getCloseCount());
    }

    @Test
    public void frameWithoutImageOrFailedRecognitionIsClosedOnce() throws Exception {
        startWithPermission();
        int open = TextRecognition.openClients();
        // A frame with no image, an empty image that fails recognition and a one-character text
        // are each closed once, and the number of open recognizer clients ends where it began.
        assertEquals(1, show(null).getCloseCount());
        assertEquals(1, show("").getCloseCount());
        assertEquals(1, show("A").getCloseCount());
        assertEquals(open, TextRecognition.openClients());
        assertTrue(replies.isEmpty());
    }

    @Test
    public void stopScanningUnbindsRemovesViewsOnceAndAnswers() {
        // Stopping before any start still answers success(null).
        ScanStart.call(activity, "stopScanning", result);
        startWithPermission();
        ScanStart.call(activity, "stopScanning", result);
        assertTrue(camera.getBound().isEmpty());
        assertEquals(0, content().getChildCount());
        ScanStart.call(activity, "stopScanning", result);
        assertEquals(0, content().getChildCount());
        // Arrays.asList is needed because List.of rejects null elements.
        assertEquals(Arrays.asList(null, null, null), replies);
    }

    @Test
    public void otherMethodIsNotImplemented() {
        ScanStart.call(activity, "scan", result);
        assertEquals(List.of("not implemented"), replies);
    }
}
