/*
 * Immutable snapshot of one notification event (who, which Pokémon, its label flags, where),
 * assembled through the nested Builder and read by the filters and the message rendering. The
 * Builder accepts a player, world or position and derives the dimension and biome ids from the
 * world at the stored block position. build() repeats that derivation, so the final ids match the
 * final world and position whatever order the setters ran in. String getters substitute
 * placeholders for null, and dedupeKey() joins kind, player, Pokémon and coordinates into one
 * comparison string.
 */
package com.cyrator.pokenovanotif.model;

import com.cyrator.pokenovanotif.config.PokeNovaNotifConfig;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class NotificationContext {
   private final NotificationKind kind;
   /**
    * May be null; when the Builder is given one, it also fills playerName, playerUuid and, if
    * still unset, world and blockPos from it.
    */
   private final class_3222 player;
   private final String playerName;
   private final UUID playerUuid;
   private final String pokemonName;
   private final String pokemonSlug;
   private final int pokemonLevel;
   private final boolean shiny;
   private final boolean alpha;
   private final boolean legendary;
   private final boolean mythical;
   private final boolean ultraBeast;
   private final boolean paradox;
   private final boolean rare;
   private final boolean ultraRare;
   private final class_3218 world;
   private final class_2338 blockPos;
   private final String biomeId;
   private final String dimensionId;
   private final String message;

   /**
    * Copies every Builder field as-is; nulls stay null here and are masked only by the string
    * getters.
    */
   private NotificationContext(Builder builder) {
      this.kind = builder.kind;
      this.player = builder.player;
      this.playerName = builder.playerName;
      this.playerUuid = builder.playerUuid;
      this.pokemonName = builder.pokemonName;
      this.pokemonSlug = builder.pokemonSlug;
      this.pokemonLevel = builder.pokemonLevel;
      this.shiny = builder.shiny;
      this.alpha = builder.alpha;
      this.legendary = builder.legendary;
      this.mythical = builder.mythical;
      this.ultraBeast = builder.ultraBeast;
      this.paradox = builder.paradox;
      this.rare = builder.rare;
      this.ultraRare = builder.ultraRare;
      this.world = builder.world;
      this.blockPos = builder.blockPos;
      this.biomeId = builder.biomeId;
      this.dimensionId = builder.dimensionId;
      this.message = builder.message;
   }

   public NotificationKind kind() {
      return this.kind;
   }

   public class_3222 player() {
      return this.player;
   }

   /**
    * Null falls back to "Unknown"; an explicitly empty name is returned unchanged.
    */
   public String playerName() {
      return this.playerName == null ? "Unknown" : this.playerName;
   }

   public UUID playerUuid() {
      return this.playerUuid;
   }

   /**
    * Null falls back to "Pokémon", so dedupeKey() and filter log lines always have a Pokémon part.
    */
   public String pokemonName() {
      return this.pokemonName == null ? "Pokémon" : this.pokemonName;
   }

   /**
    * Returns "" rather than null; callers test isBlank() to decide whether the slug is usable.
    */
   public String pokemonSlug() {
      return this.pokemonSlug == null ? "" : this.pokemonSlug;
   }

   /**
    * 0 when the Builder never set a level, which fails an enabled minimum-level filter with any
    * threshold above 0.
    */
   public int pokemonLevel() {
      return this.pokemonLevel;
   }

   public boolean shiny() {
      return this.shiny;
   }

   public boolean alpha() {
      return this.alpha;
   }

   public boolean legendary() {
      return this.legendary;
   }

   public boolean mythical() {
      return this.mythical;
   }

   public boolean ultraBeast() {
      return this.ultraBeast;
   }

   public boolean paradox() {
      return this.paradox;
   }

   public boolean rare() {
      return this.rare;
   }

   public boolean ultraRare() {
      return this.ultraRare;
   }

   public class_3218 world() {
      return this.world;
   }

   public class_2338 blockPos() {
      return this.blockPos;
   }

   public String biomeId() {
      return this.biomeId == null ? "" : this.biomeId;
   }

   public String dimensionId() {
      return this.dimensionId == null ? "" : this.dimensionId;
   }

   public String message() {
      return this.message == null ? "" : this.message;
   }

   /**
    * True once a position was set directly, through position(), or taken from a player.
    */
   public boolean hasCoords() {
      return this.blockPos != null;
   }

   /**
    * Joins the three integer components of blockPos; e.g. components 12, 64 and -30 give "12, 64,
    * -30". Without a position it returns "?".
    */
   public String coords() {
      if (this.blockPos == null) {
         return "?";
      } else {
         return this.blockPos.method_10263() + ", " + this.blockPos.method_10264() + ", " + this.blockPos.method_10260();
      }
   }

   /**
    * Blank ids count as missing, so the biome and dimension filters skip contexts whose ids could
    * not be resolved.
    */
   public boolean hasBiome() {
      return this.biomeId != null && !this.biomeId.isBlank();
   }

   public boolean hasDimension() {
      return this.dimensionId != null && !this.dimensionId.isBlank();
   }

   /**
    * Checks the eight raw label flags without consulting config; hasAnyAllowedLabels() is the
    * config-aware variant.
    */
   public boolean hasAnyLabels() {
      return this.alpha || this.shiny || this.legendary || this.mythical || this.ultraBeast || this.paradox || this.rare || this.ultraRare;
   }

   /**
    * Only these six kinds return true; player, lifecycle, ANNOUNCE and TEST kinds return false and
    * bypass the Pokémon filters.
    */
   public boolean isPokemonEvent() {
      return switch (this.kind) {
         case SPAWNED, DESPAWNED, CAPTURED, HATCHED, RESURRECTED, FAINTED -> true;
         default -> false;
      };
   }

   /**
    * True when at least one set flag also has its notifications.tags.* switch on (each defaults to
    * true); e.g. a context flagged only shiny with tags.shiny false gives false, while shiny plus
    * alpha with tags.alpha on gives true. Unset flags short-circuit before their config lookup.
    */
   public boolean hasAnyAllowedLabels(PokeNovaNotifConfig config) {
      return this.alpha && config.getBoolean("notifications.tags.alpha", true)
         || this.shiny && config.getBoolean("notifications.tags.shiny", true)
         || this.legendary && config.getBoolean("notifications.tags.legendary", true)
         || this.mythical && config.getBoolean("notifications.tags.mythical", true)
         || this.ultraBeast && config.getBoolean("notifications.tags.ultra_beast", true)
         || this.paradox && config.getBoolean("notifications.tags.paradox", true)
         || this.rare && config.getBoolean("notifications.tags.rare", true)
         || this.ultraRare && config.getBoolean("notifications.tags.ultra_rare", true);
   }

   /**
    * Prefers a non-blank slug, else the display name; e.g. SPAWNED, player "PlayerA", slug
    * "pikachu" at 10, 64, -5 gives "SPAWNED|PlayerA|pikachu|10, 64, -5", and with no position the
    * key ends in "|?".
    */
   public String dedupeKey() {
      String pokemonKey = this.pokemonSlug() != null && !this.pokemonSlug().isBlank() ? this.pokemonSlug() : this.pokemonName();
      return this.kind().name() + "|" + this.playerName() + "|" + pokemonKey + "|" + this.coords();
   }

   public static Builder builder(NotificationKind kind) {
      return new Builder(kind);
   }

   /**
    * Single-use, mutable accumulator; setters return this for chaining and validate nothing, so
    * unset fields become null, zero or false in the context.
    */
   public static final class Builder {
      private final NotificationKind kind;
      private class_3222 player;
      private String playerName;
      private UUID playerUuid;
      private String pokemonName;
      private String pokemonSlug;
      private int pokemonLevel;
      private boolean shiny;
      private boolean alpha;
      private boolean legendary;
      private boolean mythical;
      private boolean ultraBeast;
      private boolean paradox;
      private boolean rare;
      private boolean ultraRare;
      private class_3218 world;
      private class_2338 blockPos;
      private String biomeId;
      private String dimensionId;
      private String message;

      private Builder(NotificationKind kind) {
         this.kind = kind;
      }

      /**
       * Name and UUID are always overwritten from the player, but world and blockPos are filled
       * only while still null, so an earlier world() or blockPos() call wins. A null player leaves
       * every other field untouched.
       */
      public Builder player(class_3222 player) {
         this.player = player;
         if (player != null) {
            this.playerName = player.method_5477().getString();
            this.playerUuid = player.method_5667();
            if (this.world == null) {
               this.world = player.method_51469();
            }

            if (this.blockPos == null) {
               this.blockPos = player.method_24515();
            }

            this.refreshWorldDerivedFields();
         }

         return this;
      }

      public Builder playerName(String playerName) {
         this.playerName = playerName;
         return this;
      }

      public Builder playerUuid(UUID playerUuid) {
         this.playerUuid = playerUuid;
         return this;
      }

      public Builder pokemonName(String pokemonName) {
         this.pokemonName = pokemonName;
         return this;
      }

      public Builder pokemonSlug(String pokemonSlug) {
         this.pokemonSlug = pokemonSlug;
         return this;
      }

      public Builder pokemonLevel(int pokemonLevel) {
         this.pokemonLevel = pokemonLevel;
         return this;
      }

      public Builder shiny(boolean shiny) {
         this.shiny = shiny;
         return this;
      }

      public Builder alpha(boolean alpha) {
         this.alpha = alpha;
         return this;
      }

      public Builder legendary(boolean legendary) {
         this.legendary = legendary;
         return this;
      }

      public Builder mythical(boolean mythical) {
         this.mythical = mythical;
         return this;
      }

      public Builder ultraBeast(boolean ultraBeast) {
         this.ultraBeast = ultraBeast;
         return this;
      }

      public Builder paradox(boolean paradox) {
         this.paradox = paradox;
         return this;
      }

      public Builder rare(boolean rare) {
         this.rare = rare;
         return this;
      }

      public Builder ultraRare(boolean ultraRare) {
         this.ultraRare = ultraRare;
         return this;
      }

      public Builder world(class_3218 world) {
         this.world = world;
         this.refreshWorldDerivedFields();
         return this;
      }

      /**
       * Passing null clears the position, and the previously derived biomeId then stays as it was.
       */
      public Builder blockPos(class_2338 blockPos) {
         this.blockPos = blockPos;
         this.refreshWorldDerivedFields();
         return this;
      }

      /**
       * Converts a fractional position to a block position via class_2338.method_49638; null is
       * ignored rather than clearing blockPos.
       */
      public Builder position(class_243 position) {
         if (position != null) {
            this.blockPos = class_2338.method_49638(position);
            this.refreshWorldDerivedFields();
         }

         return this;
      }

      /**
       * Survives only when no world and position are set or the biome lookup yields no key;
       * otherwise build() replaces it.
       */
      public Builder biomeId(String biomeId) {
         this.biomeId = biomeId;
         return this;
      }

      /**
       * Overwritten by every refresh once a world is set, so an explicit id only survives on
       * contexts built without a world.
       */
      public Builder dimensionId(String dimensionId) {
         this.dimensionId = dimensionId;
         return this;
      }

      public Builder message(String message) {
         this.message = message;
         return this;
      }

      /**
       * The dimension id is rewritten from the world on every call. The biome id needs both world
       * and position, and when the lookup yields no key orElse keeps the existing biomeId.
       */
      private void refreshWorldDerivedFields() {
         if (this.world != null) {
            this.dimensionId = this.world.method_27983().method_29177().toString();
            if (this.blockPos != null) {
               this.biomeId = this.world.method_23753(this.blockPos).method_40230().map(key -> key.method_29177().toString()).orElse(this.biomeId);
            }
         }
      }

      /**
       * Re-derives the world-based ids one last time so the snapshot reflects the final world and
       * position.
       */
      public NotificationContext build() {
         this.refreshWorldDerivedFields();
         return new NotificationContext(this);
      }
   }
}
