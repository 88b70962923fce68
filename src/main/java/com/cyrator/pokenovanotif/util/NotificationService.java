/*
 * Delivers a notification that passed NotificationFilters: in game to every online player in that
 * player's own locale, and separately to the DISCORD queue. emit ignores a null server or context.
 * The in-game and Discord routes are decided independently, so either can happen without the
 * other.
 */
package com.cyrator.pokenovanotif.util;

import com.cyrator.pokenovanotif.PokeNovaNotifMod;
import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;
import com.cyrator.pokenovanotif.locale.MessageCatalog;
import com.cyrator.pokenovanotif.locale.PlayerLocaleResolver;
import com.cyrator.pokenovanotif.model.NotificationContext;
import com.cyrator.pokenovanotif.text.LegacyTextUtil;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class NotificationService {
   private NotificationService() {
   }

   public static void emit(MinecraftServer server, NotificationContext ctx) {
      if (server != null && ctx != null) {
         if (NotificationFilters.shouldAnnounce(server, ctx)) {
            PokeNovaNotifConfig config = PokeNovaNotifConfig.get();
            // In-game delivery needs both the global broadcast.in_game switch and the per-kind
            // check, under which player deaths stay out of game chat unless enabled.
            if (config.getBoolean("broadcast.in_game", true) && shouldBroadcastInGame(config, ctx)) {
               String key = keyFor(ctx);
               // Display modes are read once and shared by all recipients; only the locale varies
               // per player.
               boolean showCoords = config.displayMode("coords").showInGame();
               boolean showBiome = config.displayMode("biome").showInGame();
               boolean showDimension = config.displayMode("dimension").showInGame();

               for(class_3222 player : server.method_3760().method_14571()) {
                  String locale = PlayerLocaleResolver.resolve(player);
                  String rendered = MessageCatalog.renderInGame(locale, key, ctx, showCoords, showBiome, showDimension);
                  player.method_7353(LegacyTextUtil.parse(rendered), false);
               }
            }

            // Skipped when DISCORD is null. Player deaths use their own switch, so
            // broadcast.discord false does not stop them.
            if (PokeNovaNotifMod.DISCORD != null && shouldBroadcastDiscord(config, ctx)) {
               PokeNovaNotifMod.DISCORD.enqueue(ctx);
            }

         }
      }
   }

   private static boolean shouldBroadcastInGame(PokeNovaNotifConfig config, NotificationContext ctx) {
      return switch (ctx.kind()) {
         case PLAYER_DEATH -> config.getBoolean("broadcast.player_death.in_game", false);
         default -> true;
      };
   }

   private static boolean shouldBroadcastDiscord(PokeNovaNotifConfig config, NotificationContext ctx) {
      return switch (ctx.kind()) {
         case PLAYER_DEATH -> config.getBoolean("broadcast.player_death.discord", true);
         default -> config.getBoolean("broadcast.discord", true);
      };
   }

   /**
    * The switch lists every kind, mapping each to its message key, so a new NotificationKind
    * constant needs a case here too.
    */
   public static String keyFor(NotificationContext ctx) {
      return switch (ctx.kind()) {
         case PLAYER_JOIN -> "player_join";
         case PLAYER_QUIT -> "player_quit";
         case PLAYER_DEATH -> "player_death";
         case SERVER_STARTED -> "server_started";
         case SERVER_STOPPING -> "server_stopping";
         case SPAWNED -> "spawned";
         case DESPAWNED -> "despawned";
         case CAPTURED -> "captured";
         case HATCHED -> "hatched";
         case RESURRECTED -> "resurrected";
         case FAINTED -> "fainted";
         case ANNOUNCE -> "announce";
         case TEST -> "test";
      };
   }
}
