// Stand-in for Minecraft's Entity (intermediary class_1297): world, position, UUID, name, age, scoreboard team and
// removal reason.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_1297 {
    // Entity.RemovalReason: KILLED, DISCARDED, UNLOADED_TO_CHUNK.
    public enum class_5529 { field_26998, field_26999, field_27000 }

    public int field_6012;
    private final class_3218 world;
    private final class_243 pos;
    private final String name;
    private final UUID uuid;
    private class_268 team;
    private class_5529 removalReason;

    public class_1297(class_3218 world, class_243 pos, String name) {
        this.world = world;
        this.pos = pos;
        this.name = name;
        this.uuid = UUID.randomUUID();
    }

    public MinecraftServer method_5682() { return world.method_8503(); }
    public class_1937 method_37908() { return world; }
    public class_243 method_19538() { return pos; }
    public class_2338 method_24515() { return class_2338.method_49638(pos); }
    public UUID method_5667() { return uuid; }
    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public class_268 method_5781() { return team; }
    public class_5529 method_35049() { return removalReason; }
    public void method_5650(class_5529 reason) { removalReason = reason; }
    public void setScoreboardTeam(class_268 team) { this.team = team; }
}
