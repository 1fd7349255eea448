/*
 * Base iterator that asks subclasses for one element at a time through computeNext. It caches that
 * element until next() hands it out. A small integer state tracks whether an element is ready, not
 * yet computed, exhausted, or mid-computation.
 */
package app.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.annotation.CheckForNull;

import org.jspecify.nullness.NullMarked;

@NullMarked
abstract class AbstractIterator implements Iterator {

    @CheckForNull
    private Object next;
    /**
     * States: 1 means an element is cached, 2 means one must be computed, 3 means the data has
     * ended, and 4 means computeNext is running or threw.
     */
    private int state = 2;

    protected AbstractIterator() {
    }

    @CheckForNull
    protected abstract Object computeNext();

    @CheckForNull
    protected final Object endOfData() {
        // Subclasses call this from computeNext to mark the end; its null return value is then
        // discarded by hasNext.
        this.state = 3;
        return null;

    }

    @Override
    public final boolean hasNext() {
        int current = this.state;
        // State 4 persists if computeNext threw, so every later hasNext or next call fails instead
        // of retrying.
        if (current == 4) {
            throw new IllegalStateException();
        }
        int ordinal = current - 1;
        if (current != 0) {
            if (ordinal != 0) {
                if (ordinal != 2) {
                    this.state = 4;
                    // State is set to 4 before this call, so a reentrant hasNext from inside
                    // computeNext fails fast.
                    this.next = computeNext();
                    if (this.state != 3) {
                        this.state = 1;
                        return true;
                    }
                }
                return false;
            }
            return true;
        }
        throw null;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            // Resets to 2 so the following hasNext computes a fresh element, and clears the field
            // so the returned object is not retained.
            this.state = 2;
            Object next = this.next;
            this.next = null;
            return next;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
