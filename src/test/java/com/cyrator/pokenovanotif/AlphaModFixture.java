package com.cyrator.pokenovanotif;

/** Plays the optional alpha mod whose own announcement switch the mod turns off. */
public final class AlphaModFixture {
    /**
     * Public, static and non-final, so the reflective setBoolean(null, false) can flip it and
     * tests can read it back.
     */
    public static boolean announceAlphas = true;

    private AlphaModFixture() {
    }
}
