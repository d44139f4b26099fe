/*
 * Pins the exact output of StringUtil's helpers for chosen inputs, including null and blank cases.
 * Covered are JSON escaping and its partial reversal, quoting, number formatting, file sizes, HTML
 * stripping, tolerant int parsing, case and blank rules, splitting, and decimal arithmetic.
 */
package com.mivaro.dpl.biz.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void jsonEncodeEscapesAndXmppDecodeBringsBackTheTokens() {
        String encoded = StringUtil.jsonEncode("a\"b'c&d/e\\f\ng");
        // Double quote, single quote and ampersand become tokens of the form "u" plus digits.
        // Slash, backslash and newline get backslash escapes instead.
        assertEquals("au85045bu85046cu85047d\\/e\\\\f\\ng", encoded);
        // xmppDecode restores only the three tokens. The backslash escapes stay, so the result is
        // not the original input.
        assertEquals("a\"b'c&d\\/e\\\\f\\ng", StringUtil.xmppDecode(encoded));
    }

    @Test
    public void unquoteUndoesQuote() {
        assertEquals("'a'", StringUtil.quote("a", "'"));
        assertEquals("a", StringUtil.unquote(StringUtil.quote("a", "'"), "'"));
        assertEquals("a", StringUtil.unquote(StringUtil.quote("a", "**"), "**"));
        // "'a" has only the opening quote, so unquote leaves it unchanged.
        assertEquals("'a", StringUtil.unquote("'a", "'"));
    }

    @Test
    public void valueOfDropsTrailingZeros() {
        assertEquals("1.5", StringUtil.valueOf("1.500"));
        assertEquals("2", StringUtil.valueOf("2.0"));
        assertEquals("100", StringUtil.valueOf("100"));
        // A large value comes out in plain digits, with no exponent and no trailing zero.
        assertEquals("1234567.25", StringUtil.valueOf(1234567.250));
        assertEquals("", StringUtil.valueOf(null));
    }

    @Test
    public void convertFileSizeStepsBy1024() {
        // The input is counted in K, and every result has two decimals. 512 gives "512.00K",
        // 1536/1024 = 1.5 gives "1.50M", and 3·1024·1024/1024/1024 = 3 gives "3.00G".
        assertEquals("512.00K", StringUtil.convertFileSize(512));
        assertEquals("1.50M", StringUtil.convertFileSize(1536));
        assertEquals("3.00G", StringUtil.convertFileSize(3 * 1024 * 1024));
    }

    @Test
    public void delHTMLTagKeepsOnlyTheText() {
        // Tags are removed, script and style contents are dropped, and the result is trimmed.
        // Spaces between words are kept.
        assertEquals("Hi there !", StringUtil.delHTMLTag(
                " <p>Hi <b>there</b></p><SCRIPT>x()</SCRIPT><style>p{}</style> ! "));
    }

    @Test
    public void parseIntGivesTheDefaultForTextItCannotRead() {
        assertEquals(12, StringUtil.parseInt("12", -1));
        // A leading space is not trimmed and gives the default, as does 3000000000, which exceeds
        // the int range.
        assertEquals(-1, StringUtil.parseInt(" 12", -1));
        assertEquals(-1, StringUtil.parseInt("3000000000", -1));
        assertEquals(-1, StringUtil.parseInt(" ", -1));
    }

    @Test
    public void equalsAndBlankRules() {
        // The two-argument equals trims and ignores case. The three-argument form with false
        // compares case.
        assertTrue(StringUtil.equals(" Abc", "aBC "));
        assertFalse(StringUtil.equals("abc", "aBC", false));
        assertTrue(StringUtil.equals(null, null));
        assertFalse(StringUtil.equals(null, ""));
        // The literal text "null" counts as empty, and processNull swaps a blank value for the
        // given default.
        assertTrue(StringUtil.isNullValueOrEmpty("null"));
        assertEquals("x", StringUtil.processNull(" ", "x"));
    }

    @Test
    public void splitKeepsTrailingEmptiesAndGivesNullForBlank() {
        // Trailing empty strings are kept. A blank input gives null, and so does the bare "("
        // separator.
        assertArrayEquals(new String[] {"a", "b", "", ""}, StringUtil.split("a,b,,", ","));
        assertNull(StringUtil.split(" ", ","));
        assertNull(StringUtil.split("a", "("));
    }

    @Test
    public void addsAndSubtractsInDecimal() {
        // Exact equality with delta 0 holds because the sums are done in decimal. In plain double
        // arithmetic, 0.1 + 0.2 is 0.30000000000000004.
        assertEquals(0.3, StringUtil.add(0.1, 0.2), 0);
        assertEquals(0.2, StringUtil.sub(0.3, 0.1), 0);
    }
}
