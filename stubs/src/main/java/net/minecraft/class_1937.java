// Stand-in for Minecraft's World (intermediary class_1937): its server, dimension key and one biome for all positions.
package net.minecraft;

import java.util.Optional;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    private final MinecraftServer server;
    private final class_5321 dimension;
    private volatile class_5321 biome;

    protected class_1937(MinecraftServer server, String dimensionId, String biomeId) {
        this.server = server;
        this.dimension = new class_5321(new class_2960(dimensionId));
        setBiome(biomeId);
    }

    public MinecraftServer method_8503() { return server; }
    public class_5321 method_27983() { return dimension; }

    public class_6880 method_23753(class_2338 pos) {
        class_5321 key = biome;
        return () -> Optional.ofNullable(key);
    }

    public void setBiome(String biomeId) {
        this.biome = biomeId == null ? null : new class_5321(new class_2960(biomeId));
    }
}
