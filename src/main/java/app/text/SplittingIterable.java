/*
 * Lazy iterable over the pieces of one sequence; each iterator() call starts a fresh split from
 * the beginning.
 */
package app.text;

import java.util.Iterator;

final class SplittingIterable implements Iterable {
    final Splitter splitter;
    final CharSequence sequence;

    SplittingIterable(Splitter splitter, CharSequence sequence) {
        this.splitter = splitter;
        this.sequence = sequence;
    }

    @Override
    public final Iterator iterator() {
        return splitter.splitIterator(sequence);
    }

    @Override
    public final String toString() {
        // Renders as the list format, for example ',' on "a,b" gives "[a, b]".
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        // Uses a new iterator, so printing does not consume any iterator already handed out.
        Iterator it = iterator();
        if (it.hasNext()) {
            CharSequence asCharSequence = CharSequences.asCharSequence(it.next(), ", ");
            while (true) {
                sb.append(asCharSequence);
                if (!it.hasNext()) {
                    break;
                }
                sb.append(", ");
                asCharSequence = CharSequences.asCharSequence(it.next(), ", ");
            }
        }
        sb.append(']');
        return sb.toString();
    }
}
