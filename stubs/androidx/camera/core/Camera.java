// Stand-in for CameraX's Camera, a camera bound by CameraX (CameraX is not served on Maven
// Central): its torch goes through CameraManager.setTorchMode, and while bound it sends plain
// YUV_420_888 frames to each image-analysis use case's analyzer.
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.util.Size;

import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class Camera {
    public final class CameraControl {
        public final Torch torch = new Torch();
    }

    public final class Torch {
        public void enable(boolean on) {
            try {
                manager.setTorchMode(id, on);
            } catch (CameraAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public final CameraControl cameraControl = new CameraControl();
    public final String id;
    private final CameraManager manager;
    public volatile boolean running = true;

    public Camera(CameraManager manager, String id, UseCase[] useCases) {
        this.manager = manager;
        this.id = id;
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                ImageAnalysis analysis = (ImageAnalysis) useCase;
                // Frames always have the resolution selector's bound size here, unlike CameraX,
                // which picks an output size the camera supports.
                Size size = ((ResolutionSelector) analysis.config.optionsBundle.options.get(ImageOutputConfig.OPTION_RESOLUTION_SELECTOR)).resolutionStrategy.boundSize;
                Thread thread = new Thread(() -> frames(analysis.imageAnalysisAbstractAnalyzer, size), "camera-" + id);
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    // About 30 frames a second; a new frame is made only once the previous one is closed.
    private void frames(ImageAnalysisAbstractAnalyzer impl, Size size) {
        Frame last = null;
        while (running) {
            Executor executor;
            ImageAnalysis.Analyzer analyzer;
            synchronized (impl.analyzerLock) {
                executor = impl.executor;
                analyzer = impl.analyzer;
            }
            if (executor != null && analyzer != null && (last == null || last.closed)) {
                Frame frame = last = new Frame(size.getWidth(), size.getHeight());
                try {
                    executor.execute(() -> {
                        if (running) analyzer.analyze(frame); else frame.close();
                    });
                } catch (RejectedExecutionException e) {
                    frame.close();
                }
            }
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A mid-grey I420 frame: Y full size, U and V quarter size, pixel stride 1. */
    static final class Frame extends Image {
        final int width, height;
        final long timestamp = System.nanoTime();
        final Plane[] planes;
        volatile boolean closed;

        Frame(int width, int height) {
            this.width = width;
            this.height = height;
            int cw = (width + 1) / 2, ch = (height + 1) / 2;
            planes = new Plane[] {new GreyPlane(width, height), new GreyPlane(cw, ch), new GreyPlane(cw, ch)};
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        @Override public void close() { closed = true; }
    }

    static final class GreyPlane extends Image.Plane {
        final int stride;
        final ByteBuffer buffer;

        GreyPlane(int width, int height) {
            stride = width;
            byte[] bytes = new byte[width * height];
            Arrays.fill(bytes, (byte) 128);
            buffer = ByteBuffer.wrap(bytes);
        }

        @Override public int getRowStride() { return stride; }
        @Override public int getPixelStride() { return 1; }
        @Override public ByteBuffer getBuffer() { return buffer; }
    }
}
