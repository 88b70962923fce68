// Stand-in for Cobblemon's SpawnEvent: an entity spawned at a spawnable position.
package com.cobblemon.mod.common.api.events.entity;

import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import net.minecraft.class_1297;

/**
 * Unlike Cobblemon's SpawnEvent, which is cancelable, this stub has no cancel state.
 */
public class SpawnEvent<T extends class_1297> {
    private final T entity;
    private final SpawnablePosition spawnablePosition;

    public SpawnEvent(T entity, SpawnablePosition spawnablePosition) {
        this.entity = entity;
        this.spawnablePosition = spawnablePosition;
    }

    public T getEntity() { return entity; }
    public SpawnablePosition getSpawnablePosition() { return spawnablePosition; }
}
