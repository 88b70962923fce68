// The start: an example that does the host's part, standing in for a Fabric server with Cobblemon. It starts the
// Discord stand-in, points the mod's config at it, loads the mod through fabric.mod.json's main entrypoint as
// Fabric Loader does, ticks the server 20 times a second and turns console lines into the events a real server
// and Cobblemon would fire. Players print the lines they receive; the Discord stand-in prints what it receives.
package standin;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnBucketChosenEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.spawner.Spawner;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_7471;
import net.minecraft.server.MinecraftServer;

public class ExampleServer {
    static final String USAGE = String.join("\n",
            "Verbs:",
            "  join <name> [language] [team prefix] [op]",
            "  quit <name>",
            "  chat <name> <message>",
            "  die <name> <damage type>   |   die <name> by <player>   |   die <name> by pokemon <species>",
            "  spawn <species> [level] [shiny] [alpha] [legendary|mythical|ultra_beast|paradox] [bucket=<name>]",
            "        [at=<x>,<y>,<z>] [biome=<id>] [age=<ticks>] [owner=<player>]   (prints the new Pokémon's #id)",
            "  despawn <id>",
            "  unload <id>                                 (the Pokémon's chunk unloads)",
            "  capture <player> <id>",
            "  hatch <player> <species> [shiny]",
            "  revive <player> <species>",
            "  faint <player> <id> <species of the player's Pokémon>",
            "  command <player|console> <command line>     e.g. command console pokenovanotif test",
            "  discord <author> <message>                  (an author bot:<name> is a bot)",
            "  stop");

    public final DiscordStandIn discord = new DiscordStandIn(5000);
    public final MinecraftServer server = new MinecraftServer(20);
    public final class_3218 overworld = new class_3218(server, "minecraft:overworld", "minecraft:plains");
    public final Map<String, class_3222> players = new ConcurrentHashMap<>();
    public final Map<Integer, PokemonEntity> pokemon = new ConcurrentHashMap<>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final CommandDispatcher<class_2168> commands = new CommandDispatcher<>();
    private final Spawner spawner = new Spawner() {};
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "server-thread");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;

    public static void main(String[] args) throws Exception {
        ExampleServer host = new ExampleServer();
        // The opt-in jobs are switched on here so that each one can be tried by hand.
        host.start(Map.of("notifications.despawn.enabled", "true",
                "notifications.battle_faint.enabled", "true",
                "broadcast.player_death.in_game", "true"));
        System.out.println(USAGE);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (line.isBlank()) continue;
            host.run(line);
            if (line.trim().equals("stop")) break;
        }
        Thread.sleep(500);
        host.discord.stop();
    }

    /**
     * Starts the Discord stand-in, writes its addresses and the given settings into the mod's config, then
     * loads the mod, registers its commands, starts the server and its tick loop.
     */
    public void start(Map<String, String> settings) throws Exception {
        discord.start();
        Map<String, String> all = new LinkedHashMap<>();
        all.put("discord.bot_token", "standin-token");
        all.put("discord.api_url", discord.apiUrl());
        all.put("discord.gateway_url", discord.gatewayUrl());
        all.put("discord.channels.default", "general");
        for (String route : List.of("player", "player_death", "lifecycle", "spawn", "capture", "hatch", "resurrect", "battle_faint", "announce")) {
            all.put("discord.channels." + route, route);
        }
        all.put("discord.chat_bridge.channel_id", "chat");
        all.putAll(settings);
        configure(all);

        try (InputStream in = ExampleServer.class.getResourceAsStream("/fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the first entry of the main list is loaded, and only when it is a plain string,
            // unlike Fabric Loader, which runs every main entrypoint of every mod and also accepts
            // entries written as objects with a value field.
            String entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
            ((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();
        }
        CommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157(), class_2170.class_5364.field_25420);
        // SERVER_STARTING is never fired, unlike a real Fabric server, which fires it before
        // SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        ticker.scheduleAtFixedRate(() -> {
            try {
                server.tick();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets keys in the mod's config file, creating it from the bundled default first and keeping other keys.
     */
    public static void configure(Map<String, String> settings) throws IOException {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pokenovanotif.properties");
        if (Files.notExists(file)) {
            try (InputStream in = ExampleServer.class.getResourceAsStream("/pokenovanotif.properties")) {
                Files.copy(in, file);
            }
        }
        Map<String, String> left = new LinkedHashMap<>(settings);
        List<String> lines = new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8));
        lines.replaceAll(line -> {
            String key = line.contains("=") ? line.substring(0, line.indexOf('=')).trim() : "";
            String value = left.remove(key);
            return value == null ? line : key + "=" + value;
        });
        left.forEach((key, value) -> lines.add(key + "=" + value));
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    /**
     * Runs one console line on the server thread, as a real server does with its events, and waits for it.
     */
    public void run(String line) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        server.execute(() -> {
            try {
                handle(line.trim().split("\\s+"));
            } catch (RuntimeException exception) {
                System.out.println("Could not run '" + line + "': " + exception + "\n" + USAGE);
            }
            done.complete(null);
        });
        done.join();
    }

    private void handle(String[] a) {
        switch (a[0]) {
            case "join" -> join(a);
            case "quit" -> {
                class_3222 player = player(a[1]);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), server);
                server.method_3760().method_14571().remove(player);
                players.remove(a[1]);
            }
            case "chat" -> {
                class_3222 player = player(a[1]);
                String message = rest(a, 2);
                server.method_3760().method_14571().forEach(p -> p.method_7353(class_2561.method_43470("<" + a[1] + "> " + message), false));
                ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(new class_7471(message), player, new class_2556.class_7602());
            }
            case "die" -> die(a);
            case "spawn" -> spawn(a);
            case "despawn" -> unload(Integer.parseInt(a[1]), class_1297.class_5529.field_26999);
            case "unload" -> unload(Integer.parseInt(a[1]), class_1297.class_5529.field_27000);
            case "capture" -> {
                class_3222 player = player(a[1]);
                PokemonEntity entity = entity(a[2]);
                CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(entity.getPokemon(), player));
                unload(Integer.parseInt(a[2]), class_1297.class_5529.field_26999);
                entity.getPokemon().setOwnerPlayer(player);
            }
            case "hatch" -> {
                class_3222 player = player(a[1]);
                Pokemon hatched = new Pokemon(species(a[2], Set.of()), 1, a.length > 3 && a[3].equals("shiny"));
                hatched.setOwnerPlayer(player);
                CobblemonEvents.HATCH_EGG_POST.post(new HatchEggEvent.Post(player, hatched));
            }
            case "revive" -> {
                class_3222 player = player(a[1]);
                Pokemon revived = new Pokemon(species(a[2], Set.of()), 1, false);
                revived.setOwnerPlayer(player);
                CobblemonEvents.FOSSIL_REVIVED.post(new FossilRevivedEvent(revived, player));
            }
            case "faint" -> {
                class_3222 player = player(a[1]);
                Pokemon partner = new Pokemon(species(a[3], Set.of()), 50, false);
                partner.setOwnerPlayer(player);
                BattlePokemon killed = new BattlePokemon(entity(a[2]).getPokemon());
                killed.getFacedOpponents().add(new BattlePokemon(partner));
                CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(killed));
                unload(Integer.parseInt(a[2]), class_1297.class_5529.field_26998);
            }
            case "command" -> {
                class_3222 player = a[1].equals("console") ? null : player(a[1]);
                class_2168 source = new class_2168(server, player, player == null || operators.contains(a[1]) ? 4 : 0);
                try {
                    commands.execute(rest(a, 2).replaceFirst("^/", ""), source);
                } catch (CommandSyntaxException exception) {
                    source.method_9213(class_2561.method_43470(exception.getMessage()));
                }
            }
            case "discord" -> discord.pushMessage("chat", a[1].replaceFirst("^bot:", ""), a[1].startsWith("bot:"), rest(a, 2));
            case "stop" -> {
                // Players stay in the list and no DISCONNECT fires for them, unlike a real server,
                // which disconnects every player while stopping.
                ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
                ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
                ticker.shutdown();
            }
            default -> System.out.println(USAGE);
        }
    }

    private void join(String[] a) {
        List<String> extra = new ArrayList<>(Arrays.asList(a).subList(2, a.length));
        if (extra.remove("op")) operators.add(a[1]);
        class_3222 player = new class_3222(overworld, new class_243(0.5, 64, 0.5), a[1], extra.isEmpty() ? "" : extra.get(0));
        if (extra.size() > 1) player.setScoreboardTeam(new class_268(class_2561.method_43470(extra.get(1))));
        players.put(a[1], player);
        server.method_3760().method_14571().add(player);
        // Only JOIN is fired, unlike a real Fabric server, which fires
        // ServerPlayConnectionEvents.INIT for the connection before JOIN.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() {}, server);
    }

    private void die(String[] a) {
        class_3222 player = player(a[1]);
        class_1297 attacker = null;
        String type = a[2];
        if (a[2].equals("by") && a[3].equals("pokemon")) {
            attacker = new PokemonEntity(overworld, player.method_19538(), new Pokemon(species(a[4], Set.of()), 50, false));
            type = "mob_attack";
        } else if (a[2].equals("by")) {
            attacker = player(a[3]);
            type = "player_attack";
        }
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, new class_1282(new class_5321(new class_2960(type)), attacker));
    }

    private void spawn(String[] a) {
        Set<String> labels = new HashSet<>();
        int level = 10;
        int age = 0;
        boolean shiny = false;
        boolean alpha = false;
        String bucket = "common";
        class_3222 owner = null;
        class_243 pos = new class_243(8.5, 64, 8.5);
        for (String option : Arrays.asList(a).subList(2, a.length)) {
            String value = option.substring(option.indexOf('=') + 1);
            if (option.matches("\\d+")) level = Integer.parseInt(option);
            else if (option.equals("shiny")) shiny = true;
            else if (option.equals("alpha")) alpha = true;
            else if (option.startsWith("bucket=")) bucket = value;
            else if (option.startsWith("biome=")) overworld.setBiome(value);
            else if (option.startsWith("age=")) age = Integer.parseInt(value);
            else if (option.startsWith("owner=")) owner = player(value);
            else if (option.startsWith("at=")) {
                double[] xyz = Arrays.stream(value.split(",")).mapToDouble(Double::parseDouble).toArray();
                pos = new class_243(xyz[0], xyz[1], xyz[2]);
            } else labels.add(option);
        }
        Pokemon spawned = new Pokemon(species(a[1], labels), level, shiny);
        if (alpha) spawned.getAspects().add("alpha");
        spawned.setOwnerPlayer(owner);
        PokemonEntity entity = new PokemonEntity(overworld, pos, spawned);
        entity.field_6012 = age;
        int id = nextId++;
        pokemon.put(id, entity);
        System.out.println("[host] " + a[1] + " is #" + id);
        CobblemonEvents.SPAWN_BUCKET_CHOSEN.post(new SpawnBucketChosenEvent(spawner, new SpawnBucket(bucket)));
        CobblemonEvents.POKEMON_ENTITY_SPAWN.post(new SpawnEvent<>(entity, new SpawnablePosition(spawner,
                overworld.method_23753(entity.method_24515()).method_40230().map(class_5321::method_29177).orElse(null), entity.method_24515())));
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, overworld);
    }

    private void unload(int id, class_1297.class_5529 reason) {
        PokemonEntity entity = pokemon.remove(id);
        if (entity == null) throw new IllegalArgumentException("no Pokémon #" + id);
        entity.method_5650(reason);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, overworld);
    }

    private class_3222 player(String name) {
        class_3222 player = players.get(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private PokemonEntity entity(String id) {
        PokemonEntity entity = pokemon.get(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("no Pokémon #" + id);
        return entity;
    }

    private static Species species(String name, Set<String> labels) {
        String display = name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
        return new Species(display, new class_2960("cobblemon", name.toLowerCase()), labels);
    }

    private static String rest(String[] a, int from) {
        return String.join(" ", Arrays.asList(a).subList(Math.min(from, a.length), a.length));
    }
}
