// Stand-in for Cobblemon's SpawnBucketChosenEvent: a spawner picked a rarity bucket.
package com.cobblemon.mod.common.api.events.entity;

import com.cobblemon.mod.common.api.spawning.SpawnBucket;
import com.cobblemon.mod.common.api.spawning.spawner.Spawner;

public class SpawnBucketChosenEvent {
    private final Spawner spawner;
    private final SpawnBucket bucket;

    public SpawnBucketChosenEvent(Spawner spawner, SpawnBucket bucket) {
        this.spawner = spawner;
        this.bucket = bucket;
    }

    public Spawner getSpawner() { return spawner; }
    public SpawnBucket getBucket() { return bucket; }
}
