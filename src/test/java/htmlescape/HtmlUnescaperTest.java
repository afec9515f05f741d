/*
 * Checks through JUnit that unescape decodes named, decimal and hex references, leaves numeric
 * references above U+10FFFF as written, and returns plain input unchanged, with null passing
 * through.
 */
package htmlescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HtmlUnescaperTest {
    @Test
    public void decodesNamedAndNumericReferences() {
        assertEquals("a<b & \"c\" A A", HtmlUnescaper.unescape("a&lt;b &amp; &quot;c&quot; &#65; &#x41;"));
    }

    @Test
    public void keepsNumericReferencesPastTheLastCodePointLiteral() {
        // 1114112 and 0x110000 are both one past U+10FFFF, and 4294967361 is 2^32 + 65, which
        // would become "A" if cut to 32 bits.
        assertEquals("&#1114112; &#x110000; &#4294967361; A",
                HtmlUnescaper.unescape("&#1114112; &#x110000; &#4294967361; &#65;"));
    }

    @Test
    public void keepsLiteralAmpersandsAndPlainText() {
        String plain = "no entities here";
        // assertSame requires the same instance back, not just equal text.
        assertSame(plain, HtmlUnescaper.unescape(plain));
        assertEquals("fish & chips &", HtmlUnescaper.unescape("fish & chips &"));
        assertNull(HtmlUnescaper.unescape(null));
    }
}
