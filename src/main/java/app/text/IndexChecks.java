/*
 * Validates positions for sequence scanning, building descriptive messages through
 * Messages.lenientFormat when a check fails.
 */
package app.text;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class IndexChecks {
    public static int checkIndex(int index, int size, String desc) {
        // index equal to size is accepted, so checkIndex(3, 3, …) returns 3 while checkIndex(4, 3,
        // …) throws IndexOutOfBoundsException.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(badIndexMessage(index, size, desc));
        }
        return index;
    }

    private static String badIndexMessage(int index, int size, String desc) {
        if (index < 0) {
            return Messages.lenientFormat("%s (%s) must not be negative", desc, index);
        }
        // A negative size with a non-negative index reaches here and throws
        // IllegalArgumentException instead of the index exception.
        if (size >= 0) {
            return Messages.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size);
        }
        throw new IllegalArgumentException("negative size: " + size);
    }
}
