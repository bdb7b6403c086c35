// Stand-in for CameraX's MutableOptionsBundle / OptionsBundle (CameraX is not served on Maven
// Central).
package androidx.camera.core.impl;

import java.util.HashMap;

public final class MutableOptionsBundle {
    public final HashMap<Object, Object> options = new HashMap<>();

    /** Inserts an option. */
    public void insertOption(Object key, Object value) {
        options.put(key, value);
    }

    /** Copies a bundle. */
    public static MutableOptionsBundle from(MutableOptionsBundle from) {
        MutableOptionsBundle copy = new MutableOptionsBundle();
        copy.options.putAll(from.options);
        return copy;
    }
}
