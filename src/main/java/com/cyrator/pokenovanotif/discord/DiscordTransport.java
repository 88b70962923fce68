/*
 * Builds one POST per message to <api_url>/channels/<id>/messages, with a JSON body holding the
 * content and a Bot authorization header. Token, URL and channel are read from the current config
 * on every call. sendChat is send aimed at the chat-bridge channel.
 */
package com.cyrator.pokenovanotif.discord;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.util.DebugLogger;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Posts messages to Discord channels through the bot's REST API, asynchronously; failures are
 * logged, never thrown.
 */
public final class DiscordTransport {
    /**
     * One client is shared by all posts.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    public void sendChat(String content) {
        send(PokeNovaNotifConfig.get().getString("discord.chat_bridge.channel_id", ""), content);
    }

    public void send(String channelId, String content) {
        PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
        String token = config.getString("discord.bot_token", "").trim();
        // Returns before building any request when the token or channel is missing; the message
        // text goes to the debug log instead.
        if (token.isBlank() || channelId == null || channelId.isBlank()) {
            DebugLogger.discord("Not sent, no bot token or channel id configured: " + content);
            return;
        }

        JsonObject body = new JsonObject();
        // Gson escapes the text, so quotes and newlines in content keep the body valid JSON.
        body.addProperty("content", content);
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.getString("discord.api_url", "https://discord.com/api/v10")
                        + "/channels/" + channelId.trim() + "/messages"))
                .header("Authorization", "Bot " + token)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString()).whenComplete((response, error) -> {
            if (error != null) {
                DebugLogger.discord("Sending to channel " + channelId + " failed: " + error);
            } else if (response.statusCode() / 100 != 2) {
                DebugLogger.discord("Sending to channel " + channelId + " failed: HTTP " + response.statusCode() + " " + response.body());
            }
        });
    }
}
