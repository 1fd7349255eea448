/*
 * Matches exactly one character; toString renders that char as a hex code.
 */
package app.text;

final class SingleCharMatcher extends CharMatcherBase {
    private final char ch;

    SingleCharMatcher(char c) {
        this.ch = c;
    }

    @Override
    public final boolean matches(char c) {
        return c == this.ch;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CharMatcher.is('");
        int value = this.ch;
        char[] digits = new char[6];
        // Fills the last four slots with the char's hex digits, lowest nibble last; ',' (0x2C)
        // yields 002C.
        for (int shift = 0; shift < 4; shift++) {
            digits[5 - shift] = "0123456789ABCDEF".charAt(value & 15);
            value >>= 4;
        }
        sb.append(String.copyValueOf(digits));
        sb.append("')");
        return sb.toString();
    }
}
