/*
 * Static helpers with no shared state: argument and thread checks that throw with the caller's
 * message, an int binomial coefficient that countPatterns uses to count width arrangements,
 * logging under a fixed tag prefix, small distance and string helpers, and Parcel field writers.
 * beginWriteHeader and finishWriteHeader must bracket a field's data, because the second patches
 * the size placeholder that the first leaves.
 */
package app.util;

import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import kotlin.KotlinVersion;

public class CoreUtils {
    /**
     * Compares the main looper with the calling thread's looper; a thread without a looper gets
     * null and passes.
     */
    public static void assertNotOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
    }

    /**
     * Each check helper throws with String.valueOf(message), so a null message becomes the text
     * "null".
     */
    public static void checkArgument(boolean valid, Object message) {
        if (!valid) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static String checkNotEmpty(String target, Object errorMessage) {
        if (!TextUtils.isEmpty(target)) {
            return target;
        }
        throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(String.valueOf(errorMessage));
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    /**
     * Computes n choose k. It swaps so diff holds the smaller of k and n-k, multiplies n down to
     * k+1, and divides by 1, 2, ... between steps so that each division is exact. Example
     * binomial(5, 2): diff is 2 and k is 3; n=5 gives 5/1=5, n=4 gives 20/2=10, and 10 is
     * returned.
     */
    public static int binomial(int n, int k) {
        int diff = n - k;
        if (diff > k) {
            int larger = diff;
            diff = k;
            k = larger;
        }
        int result = 1;
        int divisor = 1;
        for (; n > k; n--) {
            result *= n;
            if (divisor <= diff) {
                result /= divisor;
                divisor++;
            }
        }
        for (; divisor <= diff; divisor++) {
            result /= divisor;
        }
        return result;
    }

    /**
     * Every log helper below logs under this prefixed tag.
     */
    public static String tag(String type) {
        return "TransportRuntime." + type;
    }

    public static void logError(String type, String msg, Throwable tr) {
        Log.e(tag(type), msg, tr);
    }

    public static void logInfo(String type, String msg) {
        Log.i(tag(type), msg);
    }

    /**
     * msg is a String.format pattern, formatted before Log.d is called.
     */
    public static void logDebug(String type, String msg, Object obj) {
        Log.d(tag(type), String.format(msg, obj));
    }

    public static void logDebugArgs(String type, String msg, Object... objs) {
        Log.d(tag(type), String.format(msg, objs));
    }

    // Counts the width patterns that precede the given element widths, limited to elements of at most `expected` modules.
    public static int countPatterns(int[] blackWhiteCounts, int expected, boolean allowWhite) {
        // Example: counts {2, 1}, expected 4, allowWhite false gives total 3. For element 0, width
        // 1 leaves 2 for the last element, so possible is C(1, 0) = 1; 2 is not above 4, so
        // nothing is subtracted and the result is 1.
        int length = blackWhiteCounts.length;
        int total = 0;
        for (int count : blackWhiteCounts) {
            total += count;
        }
        int counts = 0;
        int firstColor = 0;
        // Only the first length-1 elements are walked, because the last element's width is
        // whatever total remains.
        for (int i = 0; i < length - 1; i++) {
            // firstColor keeps one bit per element. Bit i is set here and cleared after the first
            // width step below, so a bit stays set only for an element of width 1. The allowWhite
            // correction applies only when every bit is clear.
            int firstColorBox = 1 << i;
            firstColor |= firstColorBox;
            int pixels = 1;
            // Tries each smaller width for element i, from 1 up to its actual width minus one, and
            // adds how many ways the later elements can share the rest.
            while (pixels < blackWhiteCounts[i]) {
                int remaining = total - pixels;
                int elementsLeft = length - i;
                // Counts the splits of remaining into elementsLeft-1 later widths, each at least
                // 1: C(remaining-1, elementsLeft-2).
                int possible = binomial(remaining - 1, elementsLeft - 2);
                if (allowWhite && firstColor == 0) {
                    int needed = elementsLeft - 1;
                    if (remaining - needed >= needed) {
                        // Removes the splits where every later width is at least 2, which can
                        // occur only when remaining covers two per element.
                        possible -= binomial(remaining - elementsLeft, elementsLeft - 2);
                    }
                }
                if (elementsLeft - 1 > 1) {
                    int sum = 0;
                    // For each width n above expected, counts the splits where one chosen later
                    // element takes n. The sum is then multiplied by the number of later elements
                    // that could be that one.
                    for (int n = remaining - (elementsLeft - 2); n > expected; n--) {
                        sum += binomial(remaining - n - 1, elementsLeft - 3);
                    }
                    possible -= (length - 1 - i) * sum;
                } else if (remaining > expected) {
                    possible--;
                }
                counts += possible;
                pixels++;
                firstColor &= ~firstColorBox;
            }
            // pixels now equals element i's width (for widths of 1 or more), which leaves total as
            // the width for the later elements.
            total -= pixels;
        }
        return counts;
    }

    public static float intDistance(int x1, int y1, int x2, int y2) {
        int xDiff = x1 - x2;
        int yDiff = y1 - y2;
        // The differences and their squares use int arithmetic before the float square root.
        return (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float xDiff = x1 - x2;
        float yDiff = y1 - y2;
        return (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff));
    }

    public static String getKotlinVersion() {
        // Returns null when the Kotlin standard library class is absent at runtime.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

    /**
     * first must be as long as second or one character longer; for example "ace" and "bd" give
     * "abcde".
     */
    public static String interleave(String first, String second) {
        if (first.length() - second.length() >= 0 && first.length() - second.length() <= 1) {
            StringBuilder sb = new StringBuilder(first.length() + second.length());
            for (int i = 0; i < first.length(); i++) {
                sb.append(first.charAt(i));
                if (second.length() > i) {
                    sb.append(second.charAt(i));
                }
            }
            return sb.toString();
        }
        throw new IllegalArgumentException("Invalid input received");
    }

    public static int roundToInt(float value) {
        // Adds 0.5 and then truncates toward zero, so 2.5 gives 3 but -1.7 gives -1.
        return (int) (0.5f + value);
    }

    // Writes a string field with a size header; a null value writes an empty header only when nullOk is set.
    public static void writeStringField(Parcel dest, int fieldId, String fieldValue, boolean nullOk) {
        if (fieldValue == null) {
            if (nullOk) {
                // A null value with nullOk writes a header whose size is 0; without nullOk,
                // nothing is written.
                writeHeaderWithValue(dest, fieldId, 0);
            }
            return;
        }
        // The string is written between the two header calls so finishWriteHeader can patch in its
        // byte size.
        int dataPos = beginWriteHeader(dest, fieldId);
        dest.writeString(fieldValue);
        finishWriteHeader(dest, dataPos);
    }

    /**
     * Writes the id with its upper 16 bits set (id | 0xFFFF0000) to mark that a separate int size
     * follows, then writes 0 as a placeholder for that size. It returns the position just after
     * the placeholder, which finishWriteHeader needs.
     */
    public static int beginWriteHeader(Parcel out, int parcelableId) {
        out.writeInt(parcelableId | -65536);
        out.writeInt(0);
        return out.dataPosition();
    }

    /**
     * Seeks back 4 bytes to the placeholder int, writes the number of bytes written since start,
     * then restores the write position.
     */
    public static void finishWriteHeader(Parcel out, int start) {
        int position = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(position - start);
        out.setDataPosition(position);
    }

    /**
     * Sizes below 65535 are packed into one int, with the size in the upper 16 bits and the id in
     * the lower 16; for example id 3 and size 8 give 0x00080003. Larger sizes use the marker form
     * followed by a separate int.
     */
    public static void writeHeaderWithValue(Parcel out, int parcelableId, int value) {
        if (value >= 65535) {
            out.writeInt(parcelableId | -65536);
            out.writeInt(value);
            return;
        }
        out.writeInt((value << 16) | parcelableId);
    }

}
