/*
 * Carries the activity and the analysed frame so that a successful text-recognition result reaches
 * the activity's VIN handling, which closes the frame.
 */
package talbetec.pixelconcept.de.talbetec;

import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.text.Text;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ResultCallback extends Lambda implements Function1 {
    final MainActivity activity;
    final ImageProxy imageProxy;

    ResultCallback(MainActivity activity, ImageProxy imageProxy) {
        super(1);
        this.activity = activity;
        this.imageProxy = imageProxy;
    }

    public final void handleText(Text result) {
        MainActivity.dispatchVinResults(activity, result, imageProxy);
    }

    @Override
    public Object invoke(Object o) {
        // The argument is cast to Text, so any other type fails with ClassCastException.
        handleText((Text) o);
        return Unit.INSTANCE;
    }
}
