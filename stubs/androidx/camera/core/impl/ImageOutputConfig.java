// Stand-in for CameraX's ImageOutputConfig (CameraX is not served on Maven Central).
package androidx.camera.core.impl;

import androidx.camera.core.resolutionselector.ResolutionSelector;

public final class ImageOutputConfig {
    /** Resolution selector option (a ResolutionSelector). */
    public static final String OPTION_RESOLUTION_SELECTOR = "camerax.core.imageOutput.resolutionSelector";

    /** Validates the config: it must hold a resolution selector. */
    public static void validateConfig(ImageAnalysisConfig config) {
        if (!(config.optionsBundle.options.get(OPTION_RESOLUTION_SELECTOR) instanceof ResolutionSelector)) {
            throw new IllegalArgumentException("The config has no resolution selector");
        }
    }
}
