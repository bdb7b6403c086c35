package app.capture;

import android.media.Image;

import androidx.camera.core.ImageAnalysis;

import com.quanorix.pro.NativeBridge;

// A camera frame analyzer, chosen by tag: 4 sends the binder's frames to native code as I420, 16
// wraps another analyzer.

public final class FrameAnalyzer implements ImageAnalysis.Analyzer {

    public final int tag;
    public final Object target;

    public FrameAnalyzer(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void analyze(Image image) {
        // Tag 16 only forwards and its target must be another FrameAnalyzer; any other tag expects
        // a CameraBinder.
        if (tag == 16) {
            ((FrameAnalyzer) target).analyze(image);
            return;
        }
        CameraBinder binder = (CameraBinder) target;
        try {
            // Frames that arrive after the binder stopped are dropped.
            if (binder.analyzing) {
                Image.Plane[] planes = image.getPlanes();
                // Planes are Y, U, V in order; the U plane's pixel stride is passed for both
                // chroma planes, and the timestamp is in microseconds.
                NativeBridge.pushI420(
                    binder.id,
                    planes[0].getBuffer(),
                    planes[0].getRowStride(),
                    planes[1].getBuffer(),
                    planes[1].getRowStride(),
                    planes[2].getBuffer(),
                    planes[2].getRowStride(),
                    planes[1].getPixelStride(),
                    image.getWidth(),
                    image.getHeight(),
                    System.nanoTime() / 1000
                );
            }
        } finally {
            // Every frame is closed, so the camera can send the next one.
            image.close();
        }
    }
}
