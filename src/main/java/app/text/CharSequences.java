/*
 * Returns the object itself when it is already a CharSequence, otherwise its toString; null throws
 * NullPointerException.
 */
package app.text;

import java.util.Objects;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class CharSequences {
    static final CharSequence asCharSequence(Object obj, String separator) {
        Objects.requireNonNull(obj);
        return obj instanceof CharSequence ? (CharSequence) obj : obj.toString();
    }
}
