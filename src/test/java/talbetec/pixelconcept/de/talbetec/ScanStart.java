/*
 * Lets a person run a whole scan by hand and read the printed replies instead of checking
 * assertions. It also gives MainActivityTest its two helpers: call, which sends a method over the
 * activity's channel, and answer, which turns each reply into an object or a string for a
 * consumer. The scan test starts scanning, shows each frame to the camera and then stops.
 */
package talbetec.pixelconcept.de.talbetec;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.Futures;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric plays Android and this class plays Flutter's Dart side and the scene
 * before the camera. -Dframes gives the text of each frame: frames split on ',', lines on '/'.
 * It prints what Flutter receives and does not assert.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanStart {
    /**
     * Sends the method with null arguments on the channel named de.pixelconcept.talbeTec. It then
     * idles the main looper, so the handler and any reply it posts have run before this returns.
     */
    static void call(MainActivity activity, String method, MethodChannel.Result result) {
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("de.pixelconcept.talbeTec", new MethodCall(method, null), result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Dart-side result that hands each answer, as Flutter sees it, to the consumer. */
    static MethodChannel.Result answer(Consumer<Object> to) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                to.accept(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // An error becomes one string of code and message; the details are dropped.
                to.accept("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                to.accept("not implemented");
            }
        };
    }

    @Test
    public void scan() throws Exception {
        // The default frames are one without a VIN and one with it, so a plain run shows both the
        // ignored case and the answered case.
        String frames = System.getProperty("frames", "ABC,1HGCM82633A004352");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ViewGroup content = activity.findViewById(android.R.id.content);
        MethodChannel.Result flutter = answer(answer -> System.out.println("Flutter received: " + answer));
        call(activity, "startScanning", flutter);
        System.out.println("views in the content after startScanning: " + content.getChildCount());
        ProcessCameraProvider camera = Futures.getDone(ProcessCameraProvider.getInstance(activity));
        for (String frame : frames.split(",")) {
            System.out.println("frame: " + frame);
            // '/' stands for a line break because the property is a single line. Idling after each
            // frame lets main-thread work, such as unbinding, finish before the next frame.
            camera.show(frame.replace('/', '\n'));
            shadowOf(Looper.getMainLooper()).idle();
        }
        call(activity, "stopScanning", flutter);
        System.out.println("views in the content after stopScanning: " + content.getChildCount());
    }
}
