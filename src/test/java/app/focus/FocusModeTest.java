/*
 * Checks that FocusMode.fromValue maps the exact lower-case words "auto" and "locked" to their
 * constants and that toString gives those words back. A differently cased word, an unknown word or
 * null yields null.
 */
package app.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FocusModeTest {
    @Test
    public void valuesMapToModesAndBack() {
        assertSame(FocusMode.auto, FocusMode.fromValue("auto"));
        assertSame(FocusMode.locked, FocusMode.fromValue("locked"));
        assertEquals("auto", FocusMode.auto.toString());
        assertEquals("locked", FocusMode.locked.toString());
    }

    @Test
    public void otherCaseUnknownWordAndNullGiveNull() {
        assertNull(FocusMode.fromValue("Auto"));
        assertNull(FocusMode.fromValue("manual"));
        assertNull(FocusMode.fromValue(null));
    }
}
