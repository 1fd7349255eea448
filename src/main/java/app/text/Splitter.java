/*
 * Splits character sequences on a single-character matcher, either lazily through split or eagerly
 * through splitToList. Instances are immutable. omitEmptyStrings returns a new splitter, and each
 * iterator gets its own MatcherSplitIterator over the shared matcher holder.
 */
package app.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jspecify.nullness.NullMarked;

@NullMarked
public final class Splitter {
    private final MatcherHolder holder;
    final boolean omitEmptyStrings;
    final CharMatcher trimmer;

    private Splitter(MatcherHolder matcherHolder, boolean omitEmpty, CharMatcher charMatcher, int limit, byte[] extra) {
        this.holder = matcherHolder;
        this.omitEmptyStrings = omitEmpty;
        this.trimmer = charMatcher;
    }

    public static Splitter on(CharMatcher charMatcher) {
        // Defaults: empty pieces are kept, and the trimmer is the none matcher.
        return new Splitter(new MatcherHolder(charMatcher), false, NoneMatcher.INSTANCE, Integer.MAX_VALUE, null);
    }

    final Iterator splitIterator(CharSequence charSequence) {
        return new MatcherSplitIterator(this.holder, this, charSequence);
    }

    public final Splitter omitEmptyStrings() {
        // Keeps the same matcher and trimmer and only turns on skipping of empty pieces.
        return new Splitter(this.holder, true, this.trimmer, Integer.MAX_VALUE, null);
    }

    public final Iterable split(CharSequence charSequence) {
        // Nothing is split here; splitting happens each time the iterable's iterator is requested.
        return new SplittingIterable(this, charSequence);
    }

    public final List splitToList(CharSequence charSequence) {
        // Null input fails here, before any iterator is made.
        Objects.requireNonNull(charSequence);
        Iterator it = splitIterator(charSequence);
        ArrayList arrayList = new ArrayList();
        while (it.hasNext()) {
            arrayList.add(it.next());
        }
        // The result is read-only; for ',' on "a," it is "a" followed by an empty string.
        return Collections.unmodifiableList(arrayList);
    }
}
