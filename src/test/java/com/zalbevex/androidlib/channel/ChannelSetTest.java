/*
 * Checks that a ChannelSet is tied to the value type it was built with. A default of another boxed
 * type, a channel of another type, and a channel at an index past the set's single slot are all
 * refused. An int set has no double to read.
 */
package com.zalbevex.androidlib.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ChannelSetTest {

    @Test
    public void keepsTheValueTypeItWasMadeWith() {
        ChannelSet set = new ChannelSet(Channel.VALUETYPE_DOUBLE);
        set.setDefaultValue(0, 2.5);
        assertEquals(2.5, set.getDouble(), 0);
        try {
            // The literal 3 autoboxes to Integer, not Double, so the double set rejects it.
            set.setDefaultValue(0, 3);
            fail("an Integer default on a double set");
        } catch (RuntimeException expected) {
        }
        try {
            set.setChannel(0, new SimpleChannel(Channel.VALUETYPE_INT));
            fail("an int channel in a double set");
        } catch (IllegalArgumentException expected) {
        }
        try {
            set.setChannel(1, new SimpleChannel(Channel.VALUETYPE_DOUBLE));
            fail("a second channel");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test(expected = RuntimeException.class)
    public void anIntSetHasNoDoubleToRead() {
        ChannelSet set = new ChannelSet(Channel.VALUETYPE_INT);
        set.setDefaultValue(0, 4);
        set.getDouble();
    }
}
