/*
 * Finds single-character separators for the splitter by scanning forward for the first char the
 * held matcher accepts.
 */
package app.text;

final class MatcherSplitIterator extends SplitIteratorBase {
    final MatcherHolder holder;

    MatcherSplitIterator(MatcherHolder matcherHolder, Splitter splitter, CharSequence charSequence) {
        super(splitter, charSequence);
        this.holder = matcherHolder;
    }

    @Override
    final int separatorEnd(int separatorPosition) {
        // A separator is exactly one character, so the next piece starts one past it; for "a,b",
        // separator 1 gives start 2.
        return separatorPosition + 1;
    }

    @Override
    final int findSeparator(int start) {
        CharMatcher charMatcher = this.holder.matcher;
        CharSequence charSequence = this.sequence;
        int length = charSequence.length();
        // start equal to length is allowed and yields -1, which lets a trailing separator produce
        // a final empty piece.
        IndexChecks.checkIndex(start, length, "index");
        while (start < length) {
            if (charMatcher.matches(charSequence.charAt(start))) {
                return start;
            }
            start++;
        }
        return -1;
    }
}
