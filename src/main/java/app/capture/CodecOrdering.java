/*
 * Comparator whose mode picks the ordering. Modes 0 and 1 order MediaCodecInfo entries by the
 * Boolean predicate in operand: mode 0 puts entries that fail it first, and mode 1 puts entries
 * that pass it first. Any other mode orders Rational values by how close they are to the target
 * Rational in operand.
 */
package app.capture;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.media.MediaCodecInfo;
import android.util.Rational;

import java.util.Comparator;

public final class CodecOrdering implements Comparator {
    public final int mode;
    public final Object operand;

    public CodecOrdering(int mode, Object operand) {
        this.mode = mode;
        this.operand = operand;
    }

    @Override
    public final int compare(Object arg1, Object arg2) {
        // value starts as 1 and is reused as the second entry's key, so the later `firstKey ==
        // value` unboxes and compares the two keys.
        int value = 1;
        int result;
        switch (this.mode) {
            case 0:
                MediaCodecInfo firstInfo = (MediaCodecInfo) arg1;
                Function1 predicate = (Function1) this.operand;
                // Intrinsics.checkNotNull throws NullPointerException for a null entry before the
                // predicate sees it.
                Intrinsics.checkNotNull(firstInfo);
                Integer firstKey = ((Boolean) predicate.invoke(firstInfo)).booleanValue() ? value : 0;
                MediaCodecInfo secondInfo = (MediaCodecInfo) arg2;
                Intrinsics.checkNotNull(secondInfo);
                if (!((Boolean) predicate.invoke(secondInfo)).booleanValue()) {
                    value = 0;
                }
                Integer secondKey = value;
                // Keys are only 0 or 1, so this is plain ascending order: a failing first entry
                // (0) against a passing one (1) gives -1.
                return firstKey == value ? 0 : firstKey.compareTo(secondKey);
            case 1:
                MediaCodecInfo firstCodec = (MediaCodecInfo) arg1;
                Function1 filter = (Function1) this.operand;
                Intrinsics.checkNotNull(firstCodec);
                // Inverted key: passing entries rank 0 and so sort ahead of failing ones at 1.
                Integer firstRank = ((Boolean) filter.invoke(firstCodec)).booleanValue() ? 0 : value;
                MediaCodecInfo secondCodec = (MediaCodecInfo) arg2;
                Intrinsics.checkNotNull(secondCodec);
                if (((Boolean) filter.invoke(secondCodec)).booleanValue()) {
                    value = 0;
                }
                Integer secondRank = value;
                return firstRank == value ? 0 : firstRank.compareTo(secondRank);
            default:
                Rational first = (Rational) arg1;
                Rational second = (Rational) arg2;
                Rational target = (Rational) this.operand;
                float firstValue = first.floatValue();
                // Each closeness is the smaller of ratio and target divided by the larger, in (0,
                // 1], so overshooting and undershooting by the same factor score alike. With
                // target 16/9 (1.778), 4/3 scores 0.75 and 16/10 scores 0.9; comparing second
                // against first gives 1, so 16/10 sorts ahead of 4/3.
                float targetValue = target.floatValue();
                // Ratios closest to the target come first.
                result = Float.compare(second.floatValue() > target.floatValue() ? target.floatValue() / second.floatValue() : second.floatValue() / target.floatValue(), firstValue > targetValue ? targetValue / firstValue : firstValue / targetValue);
        }
        return result;
    }
}
