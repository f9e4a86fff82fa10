// Stand-in for ML Kit's TextRecognition (ML Kit's on-device engine is not served here): its client
// reads the text that the image holds as UTF-8 in its first plane, leaving the buffer where it
// was; an image whose first plane is empty fails the task. A client counts as open until closed.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class TextRecognition {
    private static final AtomicInteger OPEN = new AtomicInteger();

    private TextRecognition() {
    }

    public static int openClients() {
        return OPEN.get();
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        OPEN.incrementAndGet();
        return new TextRecognizer() {
            @Override
            public Task<Text> process(InputImage image) {
                ByteBuffer buffer = image.getMediaImage().getPlanes()[0].getBuffer().duplicate();
                if (!buffer.hasRemaining()) {
                    return Tasks.forException(new IllegalArgumentException("The image holds no data"));
                }
                return Tasks.forResult(new Text(StandardCharsets.UTF_8.decode(buffer).toString()));
            }

            @Override
            public void close() {
                OPEN.decrementAndGet();
            }
        };
    }
}
