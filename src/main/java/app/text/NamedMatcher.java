/*
 * Matcher whose toString returns a fixed description given by the subclass.
 */
package app.text;

abstract class NamedMatcher extends CharMatcherBase {
    private final String description;

    NamedMatcher(String description) {
        this.description = description;
    }

    @Override
    public final String toString() {
        return this.description;
    }
}
