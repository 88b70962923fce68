/*
 * Exercises the mod's notification rules against one ExampleServer started through TestHost for
 * the whole class, with in-game death broadcasts on and players Steve and Brock joined. Tests
 * change settings with TestHost.set, which rewrites the config file and reloads it, and restore
 * after each test writes the first-changed values back. In-game checks compare how many messages
 * Steve has before and after a command. Discord checks poll with await and, to prove that
 * something did not arrive, wait with settle.
 */
package com.cyrator.pokenovanotif;

import static com.cyrator.pokenovanotif.TestHost.await;
import static com.cyrator.pokenovanotif.TestHost.discord;
import static com.cyrator.pokenovanotif.TestHost.last;
import static com.cyrator.pokenovanotif.TestHost.seen;
import static com.cyrator.pokenovanotif.TestHost.set;
import static com.cyrator.pokenovanotif.TestHost.settle;
import static com.cyrator.pokenovanotif.TestHost.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ExampleServer;

/**
 * The rules the jobs rest on: filters, spawn checks, rarity, death causes, chat sanitising, dedupe and config.
 */
class RulesTest {
    /**
     * Shared by every test, so players and earlier messages carry over; checks therefore compare
     * counts or read the newest line rather than whole histories.
     */
    static ExampleServer host;

    @BeforeAll
    static void start() throws Exception {
        // TestHost.start adds discord.dedupe_seconds=0 ahead of these settings; the death
        // broadcast is switched on here because deathCauses reads deaths from Steve's chat.
        host = TestHost.start(Map.of("broadcast.player_death.in_game", "true"));
        host.run("join Steve");
        host.run("join Brock");
    }

    @AfterEach
    void restore() throws Exception {
        // Undoes only keys changed through set, so each test starts from the settings made in
        // start.
        TestHost.restore();
    }

    /** Spawns and tells whether Steve was told about it. */
    private static boolean announced(String spawn) {
        // Counting before and after makes the check independent of what Steve received earlier; it
        // only tells whether at least one message arrived, not its text.
        int before = seen("Steve").size();
        spawn(spawn);
        return seen("Steve").size() > before;
    }

    @Test
    void tagFiltersKeepOnlyEnabledSpecialSpawns() throws Exception {
        // With the default special_only=true, a plain spawn is dropped, while a rare bucket or the
        // legendary label is enough to pass.
        assertTrue(!announced("rattata 3") && announced("rattata 3 bucket=rare") && announced("latios 50 legendary"));
        set("notifications.tags.legendary", "false");
        // With the legendary tag off, a legendary-only spawn is dropped, yet shiny still passes on
        // its own.
        assertTrue(!announced("latias 50 legendary") && announced("latias 50 legendary shiny"));
        set("notifications.spawn.special_only", "false");
        // Unlabelled Pokémon pass; labelled ones still need one enabled label.
        assertTrue(announced("rattata 3") && !announced("latias 50 legendary") && announced("mew 50 mythical legendary"));
        set("notifications.spawn.shiny_only", "true");
        // shiny_only drops a mythical that is not shiny and lets a plain shiny through.
        assertTrue(!announced("mew 50 mythical") && announced("rattata 3 shiny"));
    }

    /**
     * For the distance check, at=10,64,1 lies √(10²+0²+1²) = √101 ≈ 10.05 blocks from a player at
     * 0,64,0, so it just exceeds the limit of 10.
     */
    @Test
    void levelDimensionBiomeAndDistanceFilters() throws Exception {
        set("filters.min_level.enabled", "true", "filters.min_level.value", "20");
        // The minimum is inclusive: level 19 is dropped and level 20 passes.
        assertTrue(!announced("abra 19 shiny") && announced("abra 20 shiny"));
        set("filters.min_level.enabled", "false", "filters.dimension.enabled", "true", "filters.dimension.blacklist", "Minecraft:Overworld");
        // The blacklist entry is written in mixed case yet still blocks a spawn with no dimension
        // given, so the test expects dimension ids to match regardless of case.
        assertTrue(!announced("abra 5 shiny"));
        set("filters.dimension.blacklist", "", "filters.dimension.whitelist", "minecraft:the_nether");
        // With the blacklist emptied, a whitelist naming only the nether is enough to block the
        // same spawn.
        assertTrue(!announced("abra 5 shiny"));
        set("filters.dimension.enabled", "false", "filters.biome.enabled", "true", "filters.biome.whitelist", " minecraft:forest, ,minecraft:plains");
        // The whitelist carries spaces and an empty entry between commas; plains still matches,
        // and desert, which is not listed, is dropped.
        assertTrue(announced("abra 5 shiny biome=minecraft:plains") && !announced("abra 5 shiny biome=minecraft:desert"));
        set("filters.biome.enabled", "false", "filters.distance_from_players.enabled", "true", "filters.distance_from_players.max_blocks", "10");
        // Players stand at 0, 64, 0; exactly 10 blocks away still counts.
        assertTrue(announced("abra 5 shiny at=10,64,0") && !announced("abra 5 shiny at=10,64,1"));
    }

    @Test
    void disabledEventsAndCaptureRules() throws Exception {
        set("notifications.spawn.enabled", "false", "notifications.hatch.enabled", "false");
        // With spawn notifications off, even a shiny spawn is not announced.
        assertTrue(!announced("abra 5 shiny"));
        // Hatch notifications are off too, so this Togepi must not appear among the lines counted
        // below.
        host.run("hatch Steve togepi");
        set("notifications.capture.normal", "false");
        // spawn returns the newest Pokémon's id, which the capture command takes; with normal
        // captures off, this plain level 4 Pidgey is not announced.
        host.run("capture Steve " + spawn("pidgey 4"));
        // A rare-bucket capture still counts as special, and it is the one line expected.
        host.run("capture Steve " + spawn("pidgey 5 bucket=rare"));
        set("notifications.capture.shiny_only", "true");
        // After shiny_only, a rare but non-shiny capture is dropped.
        host.run("capture Steve " + spawn("pidgey 6 bucket=rare"));
        // Filtering by species name ignores the other messages Steve has received.
        List<String> lines = seen("Steve").stream().filter(line -> line.contains("Pidgey") || line.contains("Togepi")).toList();
        assertEquals(1, lines.size());
        // 8, 64, 8 is the position a spawn gets when no at= is given.
        assertTrue(lines.get(0).startsWith("Steve caught [Rare] Pidgey (Lv. 5)! at 8, 64, 8 in"));
    }

    @Test
    void spawnChecksSkipOwnedOldAndRecentlyLoadedPokemon() throws Exception {
        // An owned Pokémon is not announced; age=6 is treated as too old and age=5 as recent
        // enough.
        assertTrue(!announced("onix 9 shiny owner=Steve") && !announced("onix 9 shiny age=6") && announced("onix 9 shiny age=5"));
        var entity = host.pokemon.get(spawn("onix 9 shiny"));
        int before = seen("Steve").size();
        // Firing Fabric's entity-load event again for an already announced entity, as when it is
        // loaded anew, must not announce it a second time.
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, host.overworld);
        assertEquals(before, seen("Steve").size());
    }

    @Test
    void spawnBucketRarity() {
        // Bucket names are matched loosely: "Ultra-Rare" here and "ultrarare" below both show as
        // [Ultra Rare].
        spawn("zubat 2 bucket=Ultra-Rare");
        assertTrue(last("Steve").startsWith("A wild [Ultra Rare] Zubat (Lv. 2) appeared! at 8, 64, 8 in minecraft:"));
        spawn("zubat 2 bucket=ultrarare shiny");
        // A shiny spawn puts [Shiny] ahead of the bucket label.
        assertTrue(last("Steve").startsWith("A wild [Shiny] [Ultra Rare] Zubat (Lv. 2) appeared!"));
        // The uncommon bucket is not enough to pass the special-only default.
        assertTrue(!announced("zubat 2 bucket=uncommon"));
    }

    @Test
    void deathCauses() {
        // Each row holds the argument to the die command and the text Steve should see last; a
        // kill by the victim himself gives the plain "Steve died".
        for (String[] death : new String[][]{
                {"lava", "Steve tried to swim in lava"},
                {"by Brock", "Steve was slain by Brock"},
                {"by Steve", "Steve died"}}) {
            host.run("die Steve " + death[0]);
            assertEquals(death[1], last("Steve"));
        }
    }

    @Test
    void chatBridgeSanitisesCutsAndSkipsCommands() throws Exception {
        set("discord.chat_bridge.max_length", "12");
        // Lines starting with a slash are commands and must not reach the chat channel.
        host.run("chat Brock /tp Steve");
        // With max_length 12, stripping the @ from both mentions gives "ping here and everyone",
        // whose first 12 characters are "ping here an", followed by "…"; the "Brock : " prefix is
        // not counted.
        host.run("chat Brock ping @here and @everyone");
        await(() -> !discord("chat").isEmpty());
        set("discord.chat_bridge.max_length", "many", "discord.chat_bridge.strip_everyone_mentions", "false");
        // "many" cannot be read as a number, so the length falls back to its default, which must
        // be long enough for "@here"; with stripping off, the mention stays whole.
        host.run("chat Brock @here");
        await(() -> discord("chat").size() == 2);
        // Both messages are compared in order, which also shows that the slash command was never
        // sent.
        assertEquals(List.of("Brock : ping here an…", "Brock : @here"), discord("chat"));
    }

    @Test
    void dispatcherDropsTheSameEventWithinTheDedupeWindow() throws Exception {
        set("discord.dedupe_seconds", "60");
        host.run("command console pokenovanotif announce twice");
        // Identical to the previous command, so inside the 60 second window it should be dropped.
        host.run("command console pokenovanotif announce twice");
        // A different event, so it is sent despite the window; it also gives await a second
        // message to wait for.
        host.run("command console pokenovanotif test");
        await(() -> discord("announce").size() == 2);
        // Gives a late duplicate time to arrive before counting.
        settle();
        assertEquals(1, discord("announce").stream().filter(line -> line.endsWith("twice")).count());
        assertEquals(2, discord("announce").size());
    }

    @Test
    void configIsCreatedWithEveryDefaultAndUnreadableValuesFallBack() throws Exception {
        // The file is saved and written back in finally, so later tests keep their config even if
        // an assertion fails.
        String saved = Files.readString(TestHost.CONFIG);
        try {
            Files.delete(TestHost.CONFIG);
            // Loading with no file is expected to recreate it with every default.
            PokeNovaNotifConfig config = PokeNovaNotifConfig.load();
            assertTrue(Files.readString(TestHost.CONFIG).contains("notifications.spawn.special_only=true"));
            // The key now exists with an empty value, so "" wins over the fallback "x".
            assertEquals("", config.getString("discord.bot_token", "x"));
            ExampleServer.configure(Map.of("discord.bot_presence.refresh_interval_ticks", "soon", "debug.enabled", "maybe"));
            config = PokeNovaNotifConfig.load();
            // An unreadable long gives the fallback.
            assertEquals(40L, config.getLong("discord.bot_presence.refresh_interval_ticks", 40L));
            // "maybe" gives the fallback true, not false.
            assertTrue(config.getBoolean("debug.enabled", true));
            // A key absent from the file gives the fallback 17.
            assertEquals(17, config.getInt("missing.key", 17));
        } finally {
            Files.writeString(TestHost.CONFIG, saved);
            // Reloads so the in-memory config matches the restored file again.
            PokeNovaNotifConfig.load();
        }
    }
}
