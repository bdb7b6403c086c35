// Stand-in for CameraX's ResolutionStrategy (CameraX is not served on Maven Central), under the
// obfuscated name H.c_2 the app code uses: the stand-in's camera sends frames of size a.
package H;

import android.util.Size;

public final class c_2 {
    public final Size a;

    public c_2(Size size, int fallbackRule) {
        a = size;
    }
}
