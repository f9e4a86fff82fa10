// Stand-in for CameraX's ImageAnalysis use case (the camera is a device, not served here): it
// hands the camera's frames to its analyzer on the analyzer's executor.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public final class ImageAnalysis extends UseCase {
    private Executor executor;
    private Analyzer analyzer;

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** The camera's part: runs analyze on the analyzer's executor and waits until it returns. */
    public void deliver(ImageProxy frame) throws Exception {
        if (analyzer != null) {
            FutureTask<Void> task = new FutureTask<>(() -> analyzer.analyze(frame), null);
            executor.execute(task);
            task.get();
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
