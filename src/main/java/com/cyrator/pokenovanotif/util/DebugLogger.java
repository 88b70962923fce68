/*
 * Prints prefixed debug lines, each channel gated by its own config switch looked up through
 * PokeNovaNotifConfig.get() on every call. Discord messages go to stderr and default to on; the
 * other channels write to stdout and default to off.
 */
package com.cyrator.pokenovanotif.util;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;

public final class DebugLogger {
   private DebugLogger() {
   }

   public static void info(String category, String message) {
      if (PokeNovaNotifConfig.get().getBoolean("debug.enabled", false)) {
         System.out.println("[PokeNova Notif/DEBUG/" + category + "] " + message);
      }
   }

   public static void filter(String message) {
      if (PokeNovaNotifConfig.get().getBoolean("debug.log_spawn_filtering", false)) {
         System.out.println("[PokeNova Notif/FILTER] " + message);
      }
   }

   public static void discord(String message) {
      if (PokeNovaNotifConfig.get().getBoolean("debug.log_discord_errors", true)) {
         System.err.println("[PokeNova Notif/DISCORD] " + message);
      }
   }

   public static void presence(String message) {
      if (PokeNovaNotifConfig.get().getBoolean("debug.log_presence_updates", false)) {
         System.out.println("[PokeNova Notif/PRESENCE] " + message);
      }
   }
}
