/*
 * Wraps the separator matcher so Splitter can pass it to each split iterator it creates.
 */
package app.text;

final class MatcherHolder {
    final CharMatcher matcher;

    MatcherHolder(CharMatcher charMatcher) {
        this.matcher = charMatcher;
    }
}
