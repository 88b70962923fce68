/*
 * Hooks the /pokenovanotif command tree into Fabric's command registration event. The announce and
 * test branches both go through emit, which builds a notification of the matching kind and hands
 * it to NotificationService together with the command source's server. The reload branch re-reads
 * the properties file and replaces the settings that other components fetch through
 * PokeNovaNotifConfig.get().
 */
package com.cyrator.pokenovanotif.command;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.model.NotificationContext;
import com.cyrator.pokenovanotif.model.NotificationKind;
import com.cyrator.pokenovanotif.util.NotificationService;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Registers /pokenovanotif with announce, test and reload; every subcommand needs permission
 * level 2.
 */
public final class DiscordCommands {
    private DiscordCommands() {
    }

    public static void register() {
        // The requires check sits on the root node, so a source that fails it reaches none of the
        // three branches. greedyString makes announce take the whole rest of the line, so
        // "announce Event tonight!" sends "Event tonight!".
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("pokenovanotif")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9247("announce")
                                .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                                        .executes(ctx -> emit(ctx, NotificationKind.ANNOUNCE, StringArgumentType.getString(ctx, "message")))))
                        .then(class_2170.method_9247("test")
                                .executes(ctx -> emit(ctx, NotificationKind.TEST, "")))
                        .then(class_2170.method_9247("reload")
                                .executes(ctx -> {
                                    // load() swaps the shared settings instance, so code that
                                    // calls get() afterwards sees the new values.
                                    PokeNovaNotifConfig.load();
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("PokeNova Notif config reloaded."), true);
                                    return 1;
                                }))));
    }

    /**
     * Always returns 1, because NotificationService.emit gives no result here. The test branch
     * passes an empty message.
     */
    private static int emit(CommandContext<class_2168> ctx, NotificationKind kind, String message) {
        class_2168 source = ctx.getSource();
        // The sender is named as the player only when a player ran the command, not the console.
        NotificationService.emit(source.method_9211(), NotificationContext.builder(kind)
                .player(source.method_44023())
                .message(message)
                .build());
        // Lower-casing with Locale.ROOT keeps the reply the same under any JVM default locale. For
        // example, ANNOUNCE gives "PokeNova Notif: announce sent.".
        source.method_9226(() -> class_2561.method_43470("PokeNova Notif: " + kind.name().toLowerCase(Locale.ROOT) + " sent."), false);
        return 1;
    }
}
