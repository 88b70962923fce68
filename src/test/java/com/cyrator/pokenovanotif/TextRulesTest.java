/*
 * Checks two helpers that need no host: LegacyTextUtil.parse turns § codes into styling and gives
 * empty text for null, and DisplayMode.fromConfig maps aliases regardless of case and surrounding
 * spaces, falling back to the given default for unknown words.
 */
package com.cyrator.pokenovanotif;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyrator.pokenovanotif.text.LegacyTextUtil;
import com.cyrator.pokenovanotif.util.DisplayMode;

import org.junit.jupiter.api.Test;

class TextRulesTest {
    @Test
    void legacyCodesAreStyledUnknownOnesKeptAndATrailingSignStays() {
        // §c, §l and §r are consumed, §Z is not a known code so it stays (as §z), and a lone § at
        // the end is kept.
        assertEquals("Red bold plain §zodd §", LegacyTextUtil.parse("§cRed §lbold§r plain §Zodd §").getString());
        assertEquals("", LegacyTextUtil.parse(null).getString());
    }

    @Test
    void displayModeAliasesAndFallback() {
        assertEquals(DisplayMode.EVERYWHERE, DisplayMode.fromConfig(" Both ", DisplayMode.NEVER));
        assertEquals(DisplayMode.INGAME_ONLY, DisplayMode.fromConfig("game", DisplayMode.NEVER));
        assertEquals(DisplayMode.DISCORD_ONLY, DisplayMode.fromConfig("DISCORD", DisplayMode.NEVER));
        assertEquals(DisplayMode.NEVER, DisplayMode.fromConfig("off", DisplayMode.EVERYWHERE));
        assertEquals(DisplayMode.INGAME_ONLY, DisplayMode.fromConfig("sometimes", DisplayMode.INGAME_ONLY));
    }
}
