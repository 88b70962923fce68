package com.cyrator.pokenovanotif.locale;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.mixin.ServerPlayerEntityAccessor;

import java.util.Locale;

import net.minecraft.class_3222;

public final class PlayerLocaleResolver {
    private PlayerLocaleResolver() {
    }

    /**
     * The player's client language, e.g. "fr_fr"; a player who has not sent one gets locale.default.
     */
    public static String resolve(class_3222 player) {
        // Null or blank falls back to locale.default.
        String language = ((ServerPlayerEntityAccessor) player).pnd$getLanguage();
        if (language == null || language.isBlank()) {
            return PokeNovaNotifConfig.get().getString("locale.default", "en_us");
        }
        // e.g. " FR_FR " becomes "fr_fr", the form used for catalog file names.
        return language.trim().toLowerCase(Locale.ROOT);
    }
}
