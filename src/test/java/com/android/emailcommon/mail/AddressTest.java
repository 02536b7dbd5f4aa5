/*
 * Checks several Address behaviours. pack and unpack must round-trip a list, keeping a display
 * name that contains a comma and dropping an appended entry that is not an address. toFriendly and
 * splitAddress are checked on the result.
 */
package com.android.emailcommon.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Test
    public void packedListReadsBackWithNamesAndWithoutInvalidEntries() {
        // The trailing ", not-an-address" is appended to the packed text and must be discarded,
        // leaving only the two packed entries.
        Address[] list = Address.unpack(Address.pack(new Address[] {
                new Address("li@example.com", "Li, Lei"), new Address("wang@example.com") })
                + ", not-an-address");

        assertEquals(2, list.length);
        assertEquals("Li, Lei", list[0].getPersonal());
        // toFriendly uses the personal name where one is set and the bare address otherwise,
        // joined with ", ".
        assertEquals("Li, Lei, wang@example.com", Address.toFriendly(list));
        assertArrayEquals(new String[] {"user", "example.com"}, Address.splitAddress("user@example.com"));
        // An address with nothing after the @ makes splitAddress return null instead of a
        // two-element array.
        assertNull(Address.splitAddress("user@"));
    }
}
