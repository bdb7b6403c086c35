// Stand-in for CameraX's MutableOptionsBundle / OptionsBundle (CameraX is not served on Maven
// Central), under the obfuscated name w.c0_2 the app code uses.
package w;

import java.util.HashMap;

public final class c0_2 {
    public final HashMap<Object, Object> a = new HashMap<>();

    /** Inserts an option. */
    public void r(Object key, Object value) {
        a.put(key, value);
    }

    /** Copies a bundle. */
    public static c0_2 e(c0_2 from) {
        c0_2 copy = new c0_2();
        copy.a.putAll(from.a);
        return copy;
    }
}
