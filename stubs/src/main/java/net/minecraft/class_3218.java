// Stand-in for Minecraft's ServerWorld (intermediary class_3218), e.g. ("minecraft:overworld", "minecraft:plains").
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server, String dimensionId, String biomeId) {
        super(server, dimensionId, biomeId);
    }
}
