/*
 * Keeps the mod's key-value settings in one Properties object that is held in a volatile static
 * field. load() reads the file into a fresh Properties and swaps it in, while get() returns
 * whichever instance is current, so a caller keeps the values it fetched even if a reload happens
 * meanwhile. Until the first load() the properties are empty, so every getter returns the caller's
 * default.
 */
package com.cyrator.pokenovanotif.config;

import com.cyrator.pokenovanotif.util.DisplayMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, read from config/pokenovanotif.properties; the bundled default file is
 * copied there on first load. A missing or unparsable value gives the caller's default.
 */
public final class PokeNovaNotifConfig {
    private static final String FILE_NAME = "pokenovanotif.properties";
    /**
     * Starts empty so that get() works before load() has run.
     */
    private static volatile PokeNovaNotifConfig instance = new PokeNovaNotifConfig(new Properties());

    private final Properties properties;

    private PokeNovaNotifConfig(Properties properties) {
        this.properties = properties;
    }

    /**
     * Reads the file again each time it is called, which is what the reload command relies on.
     */
    public static PokeNovaNotifConfig load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties properties = new Properties();
        try {
            // The bundled copy is written only when no file exists, so an edited file is never
            // overwritten.
            if (Files.notExists(file)) {
                Files.createDirectories(file.getParent());
                try (InputStream defaults = PokeNovaNotifConfig.class.getResourceAsStream("/" + FILE_NAME)) {
                    Files.copy(defaults, file);
                }
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } catch (IOException | RuntimeException exception) {
            System.err.println("[PokeNova Notif] Could not read " + file + ", using defaults: " + exception);
        }
        instance = new PokeNovaNotifConfig(properties);
        return instance;
    }

    public static PokeNovaNotifConfig get() {
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return this.properties.getProperty(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // A missing key reads as "", which matches neither word. For example, " TRUE " gives true
        // and "yes" gives the default.
        String value = this.properties.getProperty(key, "").trim();
        if (value.equalsIgnoreCase("true")) return true;
        if (value.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key parses "" and throws, so it falls back like any other non-number.
            // Values such as "4.5", or a number beyond the int range, also give the default.
            return Integer.parseInt(this.properties.getProperty(key, "").trim());
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(this.properties.getProperty(key, "").trim());
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }

    /**
     * Reads display.<name>, for example display.coords. An absent key passes "" to
     * DisplayMode.fromConfig, with EVERYWHERE as the fallback.
     */
    public DisplayMode displayMode(String name) {
        return DisplayMode.fromConfig(getString("display." + name, ""), DisplayMode.EVERYWHERE);
    }
}
