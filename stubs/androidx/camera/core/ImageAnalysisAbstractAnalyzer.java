// Stand-in for CameraX's image-analysis analyzer holder, ImageAnalysisAbstractAnalyzer (CameraX is
// not served on Maven Central).
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysisAbstractAnalyzer {
    /** Guards analyzer and executor. */
    public final Object analyzerLock = new Object();
    public ImageAnalysis.Analyzer analyzer;
    public Executor executor;
}
