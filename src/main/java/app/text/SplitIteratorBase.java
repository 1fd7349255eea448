/*
 * Produces the pieces of a sequence between separators, one per computeNext call. Subclasses
 * locate separators through findSeparator and separatorEnd. offset marks where the next piece
 * begins, and -1 means the whole sequence has been consumed. Empty pieces can be skipped, and a
 * limit can make the last piece absorb the rest.
 */
package app.text;

import javax.annotation.CheckForNull;

abstract class SplitIteratorBase extends AbstractIterator {
    final CharMatcher matcher;
    final boolean omitEmpty;
    int limit;
    final CharSequence sequence;
    int offset = 0;

    protected SplitIteratorBase(Splitter splitter, CharSequence charSequence) {
        this.matcher = splitter.trimmer;
        this.omitEmpty = splitter.omitEmptyStrings;
        // Starts at Integer.MAX_VALUE, so the limit branch below only triggers after that many
        // pieces.
        this.limit = Integer.MAX_VALUE;
        this.sequence = charSequence;
    }

    @Override
    @CheckForNull
    protected final Object computeNext() {
        int start;
        int end;
        String piece;
        // Example with ',' on "a,,b": the first call gives "a" and moves offset to 2; the next
        // finds an empty piece at 2, which is returned as "" or, when empty strings are omitted,
        // skipped so that "b" is returned.
        do {
            start = this.offset;
            while (true) {
                int current = this.offset;
                if (current == -1) {
                    endOfData();
                    piece = null;
                    return piece;
                }
                // -1 means no further separator, so the piece runs to the end and offset becomes
                // -1 to end iteration next time.
                end = findSeparator(current);
                int next;
                if (end == -1) {
                    end = this.sequence.length();
                    this.offset = -1;
                    next = -1;
                } else {
                    next = separatorEnd(end);
                    this.offset = next;
                }
                if (next != start) {
                    break;
                }
                // empty separator match at the start: step past it
                next++;
                this.offset = next;
                if (next > this.sequence.length()) {
                    this.offset = -1;
                }
            }
            // boundary characters are read, nothing is trimmed
            if (start < end) {
                this.sequence.charAt(start);
            }
            if (start < end) {
                this.sequence.charAt(end - 1);
            }
        } while (this.omitEmpty && start == end);
        // With one piece left, the rest of the sequence is returned whole, ignoring any further
        // separators.
        int remaining = this.limit;
        if (remaining == 1) {
            end = this.sequence.length();
            this.offset = -1;
            if (end > start) {
                this.sequence.charAt(end - 1);
            }
        } else {
            this.limit = remaining - 1;
        }
        // toString makes each piece an independent String, not a view of the input.
        piece = this.sequence.subSequence(start, end).toString();
        return piece;
    }

    abstract int separatorEnd(int separatorPosition);

    abstract int findSeparator(int start);
}
