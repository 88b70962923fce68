/*
 * Sets a configured static boolean field in another mod's class to false through reflection, after
 * reading the switch and both names from the current config. Every exit other than success only
 * writes a debug line.
 */
package com.cyrator.pokenovanotif.util;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;

import java.lang.reflect.Field;

/**
 * Switches off another mod's own alpha announcements when configured. That mod is optional, so a
 * missing class or blank names leave everything as it is.
 */
public final class OptionalAlphaSupport {
    private OptionalAlphaSupport() {
    }

    public static void applyNativeAnnouncementPatchIfNeeded() {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("compat.alpha.disable_native_announcements", false)) return;
        String className = config.getString("compat.alpha.announcement_class", "").trim();
        String fieldName = config.getString("compat.alpha.announcement_field", "").trim();
        if (className.isBlank() || fieldName.isBlank()) return;

        try {
            // The field must be static, because setBoolean is given a null target. setAccessible
            // lets a private field be changed too.
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.setBoolean(null, false);
            DebugLogger.info("alpha", "Disabled native announcements through " + className + "." + fieldName);
        } catch (ClassNotFoundException ignored) {
            DebugLogger.info("alpha", "Alpha mod not present: " + className);
        } catch (Throwable throwable) {
            DebugLogger.info("alpha", "Could not disable native announcements: " + throwable);
        }
    }
}
