/*
 * Supports the rule tests. start deletes the config file, launches an ExampleServer with dedupe
 * off plus the caller's settings, and returns once the Discord stub has recorded a presence. set
 * and restore edit config keys through ExampleServer.configure and then reload
 * PokeNovaNotifConfig, with CHANGED holding the values to put back. seen, last and discord read
 * what players and channels received, spawn runs a spawn line, and await and settle cover delivery
 * that happens later.
 */
package com.cyrator.pokenovanotif;

import static org.junit.jupiter.api.Assertions.fail;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import standin.ExampleServer;

/**
 * Starts the example host on a fresh config for a test class and reads what players and Discord received.
 */
final class TestHost {
    /**
     * The mod's config file; set reads it, and RulesTest saves and rewrites it.
     */
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("pokenovanotif.properties");
    /**
     * The value each key had before its first change since the last restore; putIfAbsent keeps
     * that first value when a key is set twice, and a key absent from the file is recorded as "".
     */
    private static final Map<String, String> CHANGED = new HashMap<>();
    static ExampleServer host;

    private TestHost() {
    }

    static ExampleServer start(Map<String, String> settings) throws Exception {
        Files.deleteIfExists(CONFIG);
        // Dedupe is off by default so repeated identical events in tests are not dropped; putAll
        // lets a test class override it.
        Map<String, String> all = new LinkedHashMap<>(Map.of("discord.dedupe_seconds", "0"));
        all.putAll(settings);
        host = new ExampleServer();
        host.start(all);
        // A recorded presence shows that the Discord side is up before any test runs.
        await(() -> !host.discord.presences().isEmpty());
        return host;
    }

    /** Changes settings and reloads them, remembering the values to restore. */
    static void set(String... keysAndValues) throws Exception {
        Properties current = new Properties();
        try (Reader reader = Files.newBufferedReader(CONFIG, StandardCharsets.UTF_8)) {
            current.load(reader);
        }
        Map<String, String> settings = new LinkedHashMap<>();
        // Arguments come in key, value pairs; an odd count fails with an index exception on the
        // missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            CHANGED.putIfAbsent(keysAndValues[i], current.getProperty(keysAndValues[i], ""));
            settings.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        ExampleServer.configure(settings);
        // Without reloading, the mod would keep using the values it loaded before.
        PokeNovaNotifConfig.load();
    }

    static void restore() throws Exception {
        ExampleServer.configure(CHANGED);
        // Cleared after writing, so the next test records its own originals.
        CHANGED.clear();
        PokeNovaNotifConfig.load();
    }

    static List<String> seen(String player) {
        return host.players.get(player).received.stream().map(class_2561::getString).toList();
    }

    static String last(String player) {
        List<String> lines = seen(player);
        // Gives "" when the player has received nothing.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    static List<String> discord(String channel) {
        return host.discord.messages().stream().filter(m -> m.channelId().equals(channel)).map(m -> m.content()).toList();
    }

    /** Runs a spawn line and gives the new Pokémon's id. */
    static int spawn(String arguments) {
        host.run("spawn " + arguments);
        // The newest Pokémon is taken to be the one with the largest id; orElseThrow fails if
        // there is none.
        return host.pokemon.keySet().stream().mapToInt(Integer::intValue).max().orElseThrow();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 5000 ms and fails the test if the condition never holds.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.getAsBoolean()) return;
        }
        fail("condition not met within 5 s");
    }

    /** Waits until the Discord side had time to deliver, before checking that something did not arrive. */
    static void settle() throws InterruptedException {
        Thread.sleep(400);
    }
}
