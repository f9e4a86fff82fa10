// Stand-in for CameraX's ProcessCameraProvider (the camera is a device, not served here). The
// camera "sees" text: show turns the text before the lens into a frame whose image holds it as
// UTF-8 in its first plane, and hands a frame to each bound ImageAnalysis.
package androidx.camera.lifecycle;

import android.content.Context;
import android.media.Image;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private final Map<UseCase, CameraSelector> bound = new LinkedHashMap<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) bound.put(useCase, selector);
    }

    public synchronized void unbindAll() {
        bound.clear();
    }

    public synchronized Map<UseCase, CameraSelector> getBound() {
        return new LinkedHashMap<>(bound);
    }

    /**
     * The camera's part: puts text (null for a frame without an image) before the lens and hands
     * one frame to each bound ImageAnalysis, waiting until each analyze returns.
     */
    public List<ImageProxy> show(String text) throws Exception {
        List<ImageProxy> frames = new ArrayList<>();
        for (UseCase useCase : getBound().keySet()) {
            if (useCase instanceof ImageAnalysis) {
                ImageProxy frame = new ImageProxy(text == null ? null : new TextImage(text));
                frames.add(frame);
                ((ImageAnalysis) useCase).deliver(frame);
            }
        }
        return frames;
    }

    private static final class TextImage extends Image {
        private final Plane plane;

        TextImage(String text) {
            ByteBuffer buffer = ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
            plane = new Plane() {
                @Override
                public int getRowStride() {
                    return buffer.capacity();
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        @Override
        public int getFormat() {
            return 0;
        }

        @Override
        public int getWidth() {
            return plane.getRowStride();
        }

        @Override
        public int getHeight() {
            return 1;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{plane};
        }

        @Override
        public void close() {
        }
    }
}
