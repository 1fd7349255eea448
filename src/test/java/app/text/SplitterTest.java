/*
 * Pins down how Splitter splits at every separator and keeps empty pieces unless omitEmptyStrings
 * is used. It also checks the string form of split results and of a CharMatcher, and that Messages
 * formats a null template as "null".
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SplitterTest {

    private final Splitter onComma = Splitter.on(CharMatcher.forChar(','));

    @Test
    public void splitsAtEverySeparatorKeepingEmptyPiecesUnlessOmitted() {
        // Leading, doubled and trailing commas each produce an empty piece, so ",a,,b," gives five
        // pieces and a string with no comma gives one.
        assertEquals(Arrays.asList("", "a", "", "b", ""), onComma.splitToList(",a,,b,"));
        assertEquals(Arrays.asList("a", "b"), onComma.omitEmptyStrings().splitToList(",a,,b,"));
        assertEquals(Arrays.asList("abc"), onComma.splitToList("abc"));

        List<Object> pieces = new ArrayList<>();
        for (Object piece : onComma.omitEmptyStrings().split("x,,y")) {
            pieces.add(piece);
        }
        assertEquals(Arrays.asList("x", "y"), pieces);
    }

    @Test
    public void iterableToStringListsThePieces() {
        assertEquals("[a, , b]", onComma.split("a,,b").toString());
        assertEquals("[a, b]", onComma.omitEmptyStrings().split(",a,,b").toString());
        // With empty pieces omitted, a string made only of separators gives no pieces, shown as
        // "[]".
        assertEquals("[]", onComma.omitEmptyStrings().split(",,").toString());
    }

    @Test
    public void matcherToStringEndsWithTheCharInHex() {
        assertTrue(CharMatcher.forChar(',').toString().endsWith("002C')"));
    }

    @Test
    public void nullTemplateFormatsAsNull() {
        assertEquals("null", Messages.lenientFormat(null));
    }
}
