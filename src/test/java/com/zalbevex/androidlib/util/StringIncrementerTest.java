/*
 * Checks that a trailing number goes up by one, even gaining a digit, and that a name not ending
 * in a digit gets 1 appended.
 */
package com.zalbevex.androidlib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringIncrementerTest {

    @Test
    public void namesCopiesByTheirTrailingNumber() {
        assertEquals("shark1", StringIncrementer.incrementSuffix("shark"));
        assertEquals("shark10", StringIncrementer.incrementSuffix("shark9"));
        assertEquals("fin2a1", StringIncrementer.incrementSuffix("fin2a"));
        assertEquals("43", StringIncrementer.incrementSuffix("42"));
    }
}
