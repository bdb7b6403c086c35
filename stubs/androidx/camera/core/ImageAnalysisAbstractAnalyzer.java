// Stand-in for CameraX's image-analysis analyzer holder and ImageAnalysis.Analyzer (CameraX is not
// served on Maven Central), under the obfuscated name u.D_2 the app code uses.
package u;

import android.media.Image;

import java.util.concurrent.Executor;

public final class D_2 {
    /** Gets each frame; whoever consumes the frame closes it. */
    public interface Analyzer {
        void analyze(Image image);
    }

    /** Guards M and S. */
    public final Object d0 = new Object();
    public Analyzer M;
    public Executor S;
}
