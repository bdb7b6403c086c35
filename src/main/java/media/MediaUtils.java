package media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;

public final class MediaUtils {
    /**
     * Whether the deck could play the path: a readable file whose extractor lists a video track.
     */
    public static boolean canPlay(String path) {
        // An empty path or unreadable file is rejected before an extractor opens it.
        if (path.isEmpty() || !new File(path).canRead()) return false;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    /**
     * If min exceeds max the answer is min; clamp(15, 0, 10) is 10.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
