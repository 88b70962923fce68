/*
 * Drives the mod end to end through one ExampleServer host shared by every test. The host starts
 * once with the alpha patch on, coordinates shown in game only, biome on Discord only and
 * dimension nowhere, and two players join before the first test. Steve joins in English with a
 * [Red] prefix and op, and Amelie in French without op, so tests can compare both languages and a
 * player who lacks permission. TestHost.restore() runs after each test, and the stop test is
 * ordered last because it shuts the host down.
 */
package com.cyrator.pokenovanotif;

import static com.cyrator.pokenovanotif.TestHost.await;
import static com.cyrator.pokenovanotif.TestHost.discord;
import static com.cyrator.pokenovanotif.TestHost.last;
import static com.cyrator.pokenovanotif.TestHost.seen;
import static com.cyrator.pokenovanotif.TestHost.settle;
import static com.cyrator.pokenovanotif.TestHost.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.ExampleServer;

/**
 * One test a job, each through the example host as a server and Cobblemon would drive the mod.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobsTest {
    /**
     * Static so that every test shares the same running host.
     */
    static ExampleServer host;

    @BeforeAll
    static void start() throws Exception {
        host = TestHost.start(Map.of(
                "compat.alpha.disable_native_announcements", "true",
                "compat.alpha.announcement_class", AlphaModFixture.class.getName(),
                "compat.alpha.announcement_field", "announceAlphas",
                "display.coords", "ingame_only",
                "display.biome", "discord",
                "display.dimension", "never"));
        // Later tests rely on Steve's en_us locale, his [Red] prefix and his op.
        host.run("join Steve en_us [Red] op");
        host.run("join Amelie fr_fr");
    }

    @AfterEach
    void restore() throws Exception {
        TestHost.restore();
    }

    @Test
    void startLoadsTheModConnectsTheBotAndPatchesTheAlphaMod() throws Exception {
        await(() -> discord("lifecycle").contains("The server has started"));
        // A single identify means the bot connected once and did not need to reconnect.
        assertEquals(List.of("standin-token"), host.discord.identifyTokens());
        // OptionalAlphaSupport set this flag to false, using the class and field names configured
        // in start().
        assertFalse(AlphaModFixture.announceAlphas);
    }

    @Test
    void joinAndQuitReachEveryPlayerInTheirLanguageDiscordAndPresence() throws Exception {
        host.run("join Misty de_de");
        assertEquals("Misty joined the server", last("Steve"));
        // The same join is rendered once per locale, so Amelie gets the French template.
        assertEquals("Misty a rejoint le serveur", last("Amelie"));
        assertEquals("Misty joined the server", last("Misty"));
        await(() -> discord("player").contains("Misty joined the server"));
        // Three players online against a maximum of 20 gives "3/20 players online".
        await(() -> host.discord.presences().contains("3/20 players online"));

        host.run("quit Misty");
        assertEquals("Misty left the server", last("Steve"));
        await(() -> discord("player").contains("Misty left the server"));
        // The player still counts while DISCONNECT runs; the delayed refresh sees the real count.
        await(() -> host.discord.presences().get(host.discord.presences().size() - 1).equals("2/20 players online"));
    }

    @Test
    void deathByAPokemonNamesTheSpeciesOnDiscordOnly() throws Exception {
        host.run("die Amelie by pokemon garchomp");
        await(() -> discord("player_death").contains("Amelie was slain by Garchomp"));
        // Nothing reached Steve in game, while Discord got the text with the species filled in.
        assertTrue(seen("Steve").stream().noneMatch(line -> line.contains("slain")));
    }

    @Test
    void wildSpawnShowsLabelsRarityAndEachDisplayMode() throws Exception {
        spawn("pikachu 12 shiny bucket=ultra-rare at=10,64,5");
        // Coordinates show in game (ingame_only), the biome does not, and the dimension appears in
        // neither.
        assertEquals("A wild [Shiny] [Ultra Rare] Pikachu (Lv. 12) appeared! at 10, 64, 5", last("Steve"));
        assertEquals("Un [Chromatique] [Ultra rare] Pikachu sauvage (N. 12) est apparu ! en 10, 64, 5", last("Amelie"));
        // On Discord the biome appears and the coordinates do not, following the display modes set
        // in start().
        await(() -> discord("spawn").contains("A wild [Shiny] [Ultra Rare] Pikachu (Lv. 12) appeared! in minecraft:plains"));
    }

    @Test
    void despawnIsAnnouncedWhenSwitchedOn() throws Exception {
        TestHost.set("notifications.despawn.enabled", "true");
        // The Mew is unloaded rather than despawned, so a later check expects no despawn line for
        // it, while the Mewtwo despawn is announced.
        host.run("unload " + spawn("mew 30 mythical at=3,64,3"));
        host.run("despawn " + spawn("mewtwo 70 legendary at=3,64,3"));
        assertEquals("[Legendary] Mewtwo (Lv. 70) has despawned. at 3, 64, 3", last("Steve"));
        await(() -> discord("spawn").contains("[Legendary] Mewtwo (Lv. 70) has despawned. in minecraft:plains"));
        assertTrue(seen("Steve").stream().noneMatch(line -> line.contains("Mew (Lv. 30) has despawned")));
    }

    @Test
    void captureKeepsTheSpawnRarityAndIsNotADespawn() throws Exception {
        TestHost.set("notifications.despawn.enabled", "true");
        // A captured spawn keeps its [Rare] label and brings no despawn message, even with despawn
        // notifications on.
        host.run("capture Steve " + spawn("eevee 9 shiny bucket=rare at=4,64,4"));
        assertEquals("Steve caught [Shiny] [Rare] Eevee (Lv. 9)! at 4, 64, 4", last("Steve"));
        await(() -> discord("capture").contains("Steve caught [Shiny] [Rare] Eevee (Lv. 9)! in minecraft:plains"));
        assertTrue(seen("Steve").stream().noneMatch(line -> line.contains("Eevee (Lv. 9) has despawned")));
    }

    @Test
    void hatchReviveAndWildFaintAreAnnounced() throws Exception {
        // Battle faint announcements stay silent unless this setting is on.
        TestHost.set("notifications.battle_faint.enabled", "true");
        host.run("hatch Amelie togepi shiny");
        assertEquals("Amelie hatched [Shiny] Togepi! at 0, 64, 0", last("Steve"));
        host.run("revive Steve aerodactyl");
        assertEquals("Steve revived Aerodactyl from a fossil! at 0, 64, 0", last("Steve"));
        host.run("faint Steve " + spawn("rattata 3 bucket=rare at=6,64,6") + " charizard");
        assertEquals("Steve defeated the wild [Rare] Rattata (Lv. 3). at 6, 64, 6", last("Steve"));
        await(() -> discord("hatch").contains("Amelie hatched [Shiny] Togepi! in minecraft:plains")
                && discord("resurrect").contains("Steve revived Aerodactyl from a fossil! in minecraft:plains")
                && discord("battle_faint").contains("Steve defeated the wild [Rare] Rattata (Lv. 3). in minecraft:plains"));
    }

    @Test
    void chatGoesToTheDiscordChatChannelWithTheTeamPrefix() throws Exception {
        host.run("chat Steve hello @everyone");
        // The team prefix is prepended, and "@everyone" loses its "@", so Discord sees no mention.
        await(() -> discord("chat").contains("[Red] Steve : hello everyone"));
    }

    @Test
    void discordChatReachesEveryPlayerButNotFromBots() throws Exception {
        // The bot: prefix makes the author a bot, so dispatch skips the message and "beep" reaches
        // nobody.
        host.run("discord bot:Helper beep");
        host.run("discord Ash hi from Discord");
        await(() -> last("Amelie").equals("[Discord] Ash : hi from Discord"));
        assertTrue(seen("Steve").stream().noneMatch(line -> line.contains("beep")));
    }

    @Test
    void commandsAnnounceTestAndReloadForOperatorsOnly() throws Exception {
        host.run("command Steve pokenovanotif announce Event tonight!");
        // Steve has op, so his announcement reaches Amelie in French and Discord in English.
        assertEquals("[Annonce] Event tonight!", last("Amelie"));
        await(() -> discord("announce").contains("[Announcement] Event tonight!"));
        host.run("command console pokenovanotif test");
        assertEquals("[PokeNova Notif] Test notification: messages are working.", last("Steve"));

        int before = seen("Steve").size();
        // Amelie lacks permission, so the command is refused and Steve gets no new line.
        host.run("command Amelie pokenovanotif announce nope");
        assertEquals(before, seen("Steve").size());

        // The file is changed and reloaded, then changed back without a reload. Seeing "<Brock>
        // reloaded" therefore proves the mod uses the values read at reload, not the file on each
        // message.
        ExampleServer.configure(Map.of("chat.format.discord_to_minecraft", "<%author%> %message%"));
        host.run("command console pokenovanotif reload");
        ExampleServer.configure(Map.of("chat.format.discord_to_minecraft", "[Discord] %author% : %message%"));
        host.run("discord Brock reloaded");
        await(() -> last("Steve").equals("<Brock> reloaded"));
        // Reloads the restored format so that later tests see the usual one again.
        host.run("command console pokenovanotif reload");
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void stopAnnouncesAndClosesTheGateway() throws Exception {
        host.run("stop");
        assertEquals("The server is stopping", last("Steve"));
        await(() -> discord("lifecycle").contains("The server is stopping"));
        // One closed connection, and still a single identify after settle(), show that shutdown
        // closed the gateway without reconnecting.
        await(() -> host.discord.closedConnections() == 1);
        settle();
        assertEquals(1, host.discord.identifyTokens().size());
    }
}
