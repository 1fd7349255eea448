/*
 * Base type for character predicates; forChar returns a matcher that tests equality with one char.
 */
package app.text;

import org.jspecify.nullness.NullMarked;

@NullMarked
public abstract class CharMatcher {
    protected CharMatcher() {
    }

    public static CharMatcher forChar(char c) {
        return new SingleCharMatcher(c);
    }

    public abstract boolean matches(char c);
}
