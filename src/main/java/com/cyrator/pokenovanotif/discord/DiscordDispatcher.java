/*
 * Routes each notification to a configured Discord channel through DiscordTransport on a sender
 * thread, after dropping repeats that fall inside a time window. It also keeps one gateway
 * WebSocket: connect() opens it, the listener feeds each complete payload to handle(), which
 * heartbeats and identifies after Hello and passes events to dispatch(). READY turns on presence
 * updates, and MESSAGE_CREATE in the chat channel is forwarded into the game. A lost connection
 * clears the ready flag and the heartbeat and schedules connect() again five seconds later, until
 * shutdown() sets shuttingDown. The server field stays null until attachServer() runs.
 */
package com.cyrator.pokenovanotif.discord;

import com.cyrator.pokenovanotif.bridge.ChatBridgeService;
import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.locale.MessageCatalog;
import com.cyrator.pokenovanotif.model.NotificationContext;
import com.cyrator.pokenovanotif.util.DebugLogger;
import com.cyrator.pokenovanotif.util.NotificationService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

/**
 * Sends notifications to their Discord channels and keeps the bot's gateway connection, which
 * carries the presence and brings Discord chat back into the game.
 */
public final class DiscordDispatcher {
    // GUILD_MESSAGES and MESSAGE_CONTENT: the bridge needs the text of messages in the chat channel.
    private static final int INTENTS = (1 << 9) | (1 << 15);
    private static final long RECONNECT_DELAY_SECONDS = 5L;

    private final DiscordTransport transport = new DiscordTransport();
    /**
     * Maps each dedupe key to the time it was last admitted. Entries are purged lazily on each
     * enqueue.
     */
    private final Map<String, Long> recentlySent = new ConcurrentHashMap<>();
    /**
     * A single daemon thread starts the posts in enqueue order and does not keep the JVM alive on
     * exit.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(daemon("pokenova-discord-sender"));
    // Every gateway write runs on this one thread, since a WebSocket takes one send at a time.
    private final ScheduledExecutorService gateway = Executors.newSingleThreadScheduledExecutor(daemon("pokenova-discord-gateway"));

    private volatile MinecraftServer server;
    private volatile WebSocket socket;
    private volatile ScheduledFuture<?> heartbeat;
    /**
     * Holds the last non-null "s" value seen, which each heartbeat sends back. It is null until
     * the first payload that carries one.
     */
    private volatile JsonElement lastSequence;
    /**
     * True only between READY and the next close or error.
     */
    private volatile boolean ready;
    private volatile boolean shuttingDown;
    /**
     * Holds the last presence text sent, so an unchanged player count writes nothing. It is
     * cleared on READY to force a fresh send.
     */
    private volatile String lastPresence;

    public DiscordDispatcher() {
        // Connects at once with the settings current at construction, so the config should already
        // be loaded. With a blank token nothing connects.
        connect();
    }

    public void attachServer(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Drops a notification sent within discord.dedupe_seconds, else renders and sends it off the
     * calling thread.
     */
    public void enqueue(NotificationContext ctx) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        long now = System.currentTimeMillis();
        long windowMs = config.getLong("discord.dedupe_seconds", 5L) * 1000L;
        // The purge runs before the check, so an expired key is admitted again. With
        // dedupe_seconds 5 the window is 5000 ms: a key admitted at 1000 is dropped at 5999 and
        // sent at 6000. A window of 0 or less purges every entry, so nothing is dropped.
        recentlySent.entrySet().removeIf(entry -> now - entry.getValue() >= windowMs);
        if (recentlySent.putIfAbsent(ctx.dedupeKey(), now) != null) {
            DebugLogger.info("discord", "Dropped duplicate " + ctx.dedupeKey());
            return;
        }

        String channel = config.getString("discord.channels." + ctx.kind().route(), "");
        // An empty route entry falls back to discord.channels.default. If that is blank too,
        // DiscordTransport logs the message and sends nothing.
        String target = channel.isBlank() ? config.getString("discord.channels.default", "") : channel;
        // The config is read on the caller's thread, so a reload between queueing and sending does
        // not change this message.
        sender.execute(() -> transport.send(target, MessageCatalog.renderDiscord(
                config.getString("discord.locale", "en_us"), NotificationService.keyFor(ctx), ctx,
                config.displayMode("coords").showInDiscord(),
                config.displayMode("biome").showInDiscord(),
                config.displayMode("dimension").showInDiscord())));
    }

    /**
     * Sends the presence text with the current player counts, only once READY has arrived and only
     * when the text changed since the last one sent.
     */
    public void updatePresence(MinecraftServer server) {
        WebSocket ws = socket;
        // server is null before attachServer() runs, and socket is null while disconnected.
        if (server == null || ws == null || !ready) return;
        // With 3 players online and a maximum of 20, the default text becomes "3/20 players
        // online".
        String text = PokeNovaNotifConfig.get().getString("discord.bot_presence.text", "%online%/%max% players online")
                .replace("%online%", String.valueOf(server.method_3760().method_14574()))
                .replace("%max%", String.valueOf(server.method_3760().method_14592()));
        if (text.equals(lastPresence)) return;
        // Recorded before the write is queued, so the same text asked for again returns early.
        lastPresence = text;

        JsonObject activity = new JsonObject();
        activity.addProperty("name", text);
        activity.addProperty("type", 0);
        JsonArray activities = new JsonArray();
        activities.add(activity);
        JsonObject presence = new JsonObject();
        // JsonObject.add with null stores a JSON null.
        presence.add("since", null);
        presence.add("activities", activities);
        presence.addProperty("status", "online");
        presence.addProperty("afk", false);
        send(ws, 3, presence);
        DebugLogger.presence("Presence set to: " + text);
    }

    public void shutdown() {
        shuttingDown = true;
        // Setting shuttingDown first keeps closed() from scheduling a reconnect. The close is
        // queued behind any pending writes, and before gateway.shutdown(), which still runs tasks
        // already submitted. Under the executor's default policy, the periodic heartbeat stops at
        // shutdown.
        gateway.execute(() -> {
            WebSocket ws = socket;
            if (ws != null) ws.sendClose(WebSocket.NORMAL_CLOSURE, "Server stopped").join();
        });
        gateway.shutdown();
        sender.shutdown();
    }

    private void connect() {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        String token = config.getString("discord.bot_token", "").trim();
        // A reconnect scheduled before shutdown() can still reach this point, so the flag is
        // checked here as well.
        if (token.isBlank() || shuttingDown) return;
        // Each attempt gets its own GatewayListener, and so a fresh frame buffer.
        HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create(config.getString("discord.gateway_url", "wss://gateway.discord.gg/?v=10&encoding=json")), new GatewayListener(token))
                .whenComplete((ws, error) -> {
                    // Only a failed handshake reconnects from here. A connection that opens and
                    // later drops reconnects through closed().
                    if (error != null) {
                        DebugLogger.discord("Gateway connection failed: " + error);
                        reconnectLater();
                    }
                });
    }

    private void reconnectLater() {
        // Runs connect() on the gateway thread after five seconds.
        if (!shuttingDown) gateway.schedule(this::connect, RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    private void send(WebSocket ws, int op, JsonElement data) {
        JsonObject payload = new JsonObject();
        payload.addProperty("op", op);
        payload.add("d", data);
        // The payload is built on the caller's thread but written on the gateway thread. join()
        // holds that thread until the write completes, so the next queued write never overlaps it.
        gateway.execute(() -> ws.sendText(payload.toString(), true).join());
    }

    private void handle(WebSocket ws, String token, JsonObject payload) {
        // Recorded before the op switch, so the next heartbeat carries the newest sequence.
        if (payload.has("s") && !payload.get("s").isJsonNull()) lastSequence = payload.get("s");
        switch (payload.get("op").getAsInt()) {
            case 10 -> { // Hello: start heartbeating, then identify.
                // The interval is in milliseconds. The first beat comes after one full interval,
                // so the identify queued below goes out before it.
                long interval = payload.getAsJsonObject("d").get("heartbeat_interval").getAsLong();
                heartbeat = gateway.scheduleAtFixedRate(() -> send(ws, 1, lastSequence), interval, interval, TimeUnit.MILLISECONDS);
                JsonObject properties = new JsonObject();
                properties.addProperty("os", System.getProperty("os.name"));
                properties.addProperty("browser", "pokenovanotif");
                properties.addProperty("device", "pokenovanotif");
                JsonObject identify = new JsonObject();
                identify.addProperty("token", token);
                identify.addProperty("intents", INTENTS);
                identify.add("properties", properties);
                send(ws, 2, identify);
            }
            // The gateway asked for an immediate beat; it gets the same payload as a scheduled
            // one.
            case 1 -> send(ws, 1, lastSequence);
            // Event payloads carry their name in "t" and their data in "d".
            case 0 -> dispatch(payload.get("t").getAsString(), payload.getAsJsonObject("d"));
            // Any other op is ignored.
            default -> {
            }
        }
    }

    private void dispatch(String type, JsonObject data) {
        if (type.equals("READY")) {
            ready = true;
            // Cleared so that updatePresence sends even if the text equals the one sent on an
            // earlier connection.
            lastPresence = null;
            updatePresence(server);
        } else if (type.equals("MESSAGE_CREATE")) {
            String chatChannel = PokeNovaNotifConfig.get().getString("discord.chat_bridge.channel_id", "").trim();
            JsonObject author = data.getAsJsonObject("author");
            boolean fromBot = author.has("bot") && author.get("bot").getAsBoolean();
            // A blank configured channel never equals a real channel id, so bridging is off in
            // that case. Authors flagged as bots are skipped, so bot posts are never relayed into
            // the game.
            if (!fromBot && data.get("channel_id").getAsString().equals(chatChannel)) {
                ChatBridgeService.forwardDiscordToMinecraft(server, author.get("username").getAsString(), data.get("content").getAsString());
            }
        }
    }

    private void closed() {
        // Cleared first so that updatePresence stops writing to the dead socket.
        ready = false;
        socket = null;
        ScheduledFuture<?> beat = heartbeat;
        // cancel(false) lets a beat that is already running finish.
        if (beat != null) beat.cancel(false);
        // A connection lost other than by shutdown is opened again.
        reconnectLater();
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    private final class GatewayListener implements WebSocket.Listener {
        private final String token;
        /**
         * Collects the pieces of one text message until last is true, then is emptied for the next
         * one.
         */
        private final StringBuilder frame = new StringBuilder();

        private GatewayListener(String token) {
            this.token = token;
        }

        @Override
        public void onOpen(WebSocket ws) {
            socket = ws;
            // The listener receives nothing until it requests. It asks for one message here and
            // again after each message.
            ws.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            frame.append(data);
            if (last) {
                try {
                    // A payload that fails to parse, or that lacks a field the handlers read, is
                    // logged and skipped. The buffer is still cleared, so the next message starts
                    // empty.
                    handle(ws, token, JsonParser.parseString(frame.toString()).getAsJsonObject());
                } catch (RuntimeException exception) {
                    DebugLogger.discord("Unreadable gateway payload: " + exception);
                }
                frame.setLength(0);
            }
            ws.request(1);
            // Returning null lets the WebSocket reuse data at once, which works because it was
            // already copied into frame.
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            // The expected close during shutdown is not logged.
            if (!shuttingDown) DebugLogger.discord("Gateway closed: " + statusCode + " " + reason);
            closed();
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            DebugLogger.discord("Gateway error: " + error);
            closed();
        }
    }
}
