/*
 * Relays chat in both directions between the Minecraft server and Discord, with each direction
 * gated by config flags that are read again on every call. Minecraft messages are filtered,
 * rendered through a configurable template with the sender's resolved prefix, sanitized, and sent
 * through one shared DiscordTransport. Any failure there is logged, not thrown. Discord messages
 * use their own template and are broadcast to every online player on the server thread.
 */
package com.cyrator.pokenovanotif.bridge;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.discord.DiscordTransport;
import com.cyrator.pokenovanotif.util.DebugLogger;
import com.cyrator.pokenovanotif.util.PrefixResolver;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ChatBridgeService {
    /**
     * One transport instance, created at class load, carries every outgoing chat line.
     */
    private static final DiscordTransport CHAT_TRANSPORT = new DiscordTransport();

    private ChatBridgeService() {
    }

    public static void forwardMinecraftToDiscord(class_3222 sender, String message) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("discord.chat_bridge.enabled", true)) return;
        if (!config.getBoolean("discord.chat_bridge.allow_minecraft_to_discord", true)) return;
        if (sender == null) return;
        if (message == null || message.isBlank()) return;
        // Text starting with "/" counts as a command and is never forwarded.
        if (message.startsWith("/")) return;

        try {
            String prefix = PrefixResolver.resolvePrefix(sender);
            String template = config.getString("chat.format.minecraft_to_discord", "%prefix%%player% : %message%");
            // The prefix gets a trailing space only when it is non-blank. With the default
            // template, player Ash saying "hi" renders "Ash : hi", or "[VIP] Ash : hi" with prefix
            // "[VIP]". The message is substituted last, so a "%player%" typed inside it stays
            // literal.
            String rendered = template
                    .replace("%prefix%", prefix.isBlank() ? "" : prefix + " ")
                    .replace("%player%", sender.method_5477().getString())
                    .replace("%message%", sanitizeDiscord(message));
            CHAT_TRANSPORT.sendChat(rendered);
        } catch (Exception exception) {
            DebugLogger.discord("Minecraft chat bridge failed: " + exception.getMessage());
        }
    }

    public static void forwardDiscordToMinecraft(MinecraftServer server, String author, String message) {
        if (server == null) return;

        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        if (!config.getBoolean("discord.chat_bridge.enabled", true)) return;
        if (!config.getBoolean("discord.chat_bridge.allow_discord_to_minecraft", true)) return;

        // A null or blank author falls back to "Discord". A null message becomes empty and is then
        // dropped by the blank check.
        String cleanAuthor = author == null || author.isBlank() ? "Discord" : author;
        String cleanMessage = message == null ? "" : message;
        if (cleanMessage.isBlank()) return;

        String template = config.getString("chat.format.discord_to_minecraft", "[Discord] %author% : %message%");
        String rendered = template
                .replace("%author%", cleanAuthor)
                .replace("%message%", cleanMessage);
        // The text is built once on the calling thread, and the per-player sends are queued with
        // server.execute so they run on the server's own thread.
        class_2561 text = class_2561.method_43470(rendered);

        server.execute(() -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                player.method_7353(text, false);
            }
        });
    }

    private static String sanitizeDiscord(String message) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        String out = message;

        if (config.getBoolean("discord.chat_bridge.strip_everyone_mentions", true)) {
            out = out.replace("@everyone", "everyone").replace("@here", "here");
        }

        int max = config.getInt("discord.chat_bridge.max_length", 256);
        // With max 256, a 300-character message keeps its first 256 characters plus "…", for 257
        // in total. A negative max makes substring throw, which the caller's catch logs.
        if (out.length() > max) {
            out = out.substring(0, max) + "…";
        }
        return out;
    }
}
