/*
 * Lists the notification events. Each carries a route string, and several kinds share one route;
 * e.g. PLAYER_JOIN and PLAYER_QUIT both map to "player".
 */
package com.cyrator.pokenovanotif.model;

public enum NotificationKind {
   PLAYER_JOIN("player"),
   PLAYER_QUIT("player"),
   PLAYER_DEATH("player_death"),
   SERVER_STARTED("lifecycle"),
   SERVER_STOPPING("lifecycle"),
   SPAWNED("spawn"),
   DESPAWNED("spawn"),
   CAPTURED("capture"),
   HATCHED("hatch"),
   RESURRECTED("resurrect"),
   FAINTED("battle_faint"),
   ANNOUNCE("announce"),
   TEST("announce");

   private final String route;

   private NotificationKind(String route) {
      this.route = route;
   }

   public String route() {
      return this.route;
   }
}
