// Stand-in for Cobblemon's SpawnablePosition: the spawner, biome id and block position of a spawn.
package com.cobblemon.mod.common.api.spawning.position;

import com.cobblemon.mod.common.api.spawning.spawner.Spawner;
import net.minecraft.class_2338;
import net.minecraft.class_2960;

public class SpawnablePosition {
    private final Spawner spawner;
    private final class_2960 biomeName;
    private final class_2338 position;

    public SpawnablePosition(Spawner spawner, class_2960 biomeName, class_2338 position) {
        this.spawner = spawner;
        this.biomeName = biomeName;
        this.position = position;
    }

    public Spawner getSpawner() { return spawner; }
    public class_2960 getBiomeName() { return biomeName; }
    public class_2338 getPosition() { return position; }
}
