package app.text;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class CharSequences {
    static final CharSequence asCharSequence(Object obj, String separator) {
        obj.getClass();
        return obj instanceof CharSequence ? (CharSequence) obj : obj.toString();
    }
}
