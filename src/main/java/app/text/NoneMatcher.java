/*
 * Singleton matcher named "CharMatcher.none()", installed by Splitter.on as the default trimmer.
 */
package app.text;

final class NoneMatcher extends NamedMatcher {
    static final NoneMatcher INSTANCE = new NoneMatcher();

    private NoneMatcher() {
        super("CharMatcher.none()");
    }

    @Override
    public final boolean matches(char c) {
        throw null;
    }
}
