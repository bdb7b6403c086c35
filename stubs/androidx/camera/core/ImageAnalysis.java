// Stand-in for CameraX's ImageAnalysis use case, with its Analyzer and Builder (CameraX is not
// served on Maven Central).
package androidx.camera.core;

import android.media.Image;

import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.MutableOptionsBundle;

public final class ImageAnalysis extends UseCase {
    /** Gets each frame; whoever consumes the frame closes it. */
    public interface Analyzer {
        void analyze(Image image);
    }

    public static final class Builder {
        /** The mutable config being built. */
        public final MutableOptionsBundle mutableConfig = new MutableOptionsBundle();

        public Builder(int kind) {
        }
    }

    public final Object analysisLock = new Object();
    public final ImageAnalysisAbstractAnalyzer imageAnalysisAbstractAnalyzer = new ImageAnalysisAbstractAnalyzer();
    public Analyzer subscribedAnalyzer;
    public final ImageAnalysisConfig config;

    public ImageAnalysis(ImageAnalysisConfig config) {
        this.config = config;
    }

    /** Marks the use case active in the library; the stand-in's camera needs no notice. */
    public void notifyActive() {
    }
}
