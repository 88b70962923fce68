package com.cyrator.pokenovanotif.util;

import com.cyrator.pokenovanotif.text.LegacyTextUtil;

import net.minecraft.class_268;
import net.minecraft.class_3222;

public final class PrefixResolver {
    private PrefixResolver() {
    }

    /**
     * The player's scoreboard team prefix as plain text without section-sign codes; "" without a
     * team.
     */
    public static String resolvePrefix(class_3222 player) {
        class_268 team = player.method_5781();
        if (team == null || team.method_1144() == null) {
            return "";
        }
        // Formatting codes are stripped and the text trimmed, so a colored prefix ends up as e.g.
        // "[Red]".
        return LegacyTextUtil.parse(team.method_1144().getString()).getString().trim();
    }
}
