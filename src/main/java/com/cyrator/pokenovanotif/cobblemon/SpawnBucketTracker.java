/*
 * Correlates Cobblemon spawn events so a later notification can tell whether a wild entity came
 * from a rare or ultra-rare bucket, and where and in which biome it spawned. rememberChosenBucket
 * stores the normalized bucket name per spawner object. rememberEntitySpawn then pairs a spawn
 * from the same spawner within 10 seconds and stores per-entity info by UUID for 30 minutes.
 * applyKnownSpawnMeta copies fresh info into a builder, and forget drops it. Both maps are
 * concurrent and pruned only when cleanup runs inside the spawn and apply calls.
 */
package com.cyrator.pokenovanotif.cobblemon;

import com.cobblemon.mod.common.api.events.entity.SpawnBucketChosenEvent;
import com.cobblemon.mod.common.api.events.entity.SpawnEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cyrator.pokenovanotif.model.NotificationContext;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;

public final class SpawnBucketTracker {
    /**
     * 10,000 ms window between a bucket choice and the spawn it belongs to.
     */
    private static final long BUCKET_CHOICE_TTL_MS = 10_000L;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, how long per-entity spawn meta is kept.
     */
    private static final long ENTITY_META_TTL_MS = 30 * 60 * 1000L;

    // Keyed by spawner identity so an entity spawn can be matched to the bucket chosen just before it.
    private static final Map<Integer, BucketSnapshot> RECENT_BUCKETS_BY_SPAWNER = new ConcurrentHashMap<>();
    /**
     * Entity UUID to its remembered bucket rarity, block position and biome.
     */
    private static final Map<UUID, EntityBucketInfo> ENTITY_BUCKETS = new ConcurrentHashMap<>();

    private SpawnBucketTracker() {
    }

    public static void rememberChosenBucket(SpawnBucketChosenEvent evt) {
        if (evt == null || evt.getSpawner() == null || evt.getBucket() == null) return;
        String bucketName = evt.getBucket().getName();
        if (bucketName == null) return;
        // The key comes from object identity, not equals. A newer choice by the same spawner
        // overwrites the older one.
        int key = System.identityHashCode(evt.getSpawner());
        RECENT_BUCKETS_BY_SPAWNER.put(key, new BucketSnapshot(normalize(bucketName), System.currentTimeMillis()));
    }

    public static void rememberEntitySpawn(SpawnEvent<PokemonEntity> evt) {
        if (evt == null || evt.getEntity() == null || evt.getSpawnablePosition() == null || evt.getSpawnablePosition().getSpawner() == null) return;
        cleanup();
        int key = System.identityHashCode(evt.getSpawnablePosition().getSpawner());
        BucketSnapshot snapshot = RECENT_BUCKETS_BY_SPAWNER.get(key);
        // cleanup and isFresh share one boundary, so a snapshot exactly 10,000 ms old is still
        // used.
        if (snapshot == null || !snapshot.isFresh()) return;

        // Biome and position are each optional. A failure leaves "" or null, which
        // applyKnownSpawnMeta then skips.
        String biomeId = "";
        try {
            biomeId = evt.getSpawnablePosition().getBiomeName().toString();
        } catch (Throwable ignored) {
        }

        class_2338 blockPos = null;
        try {
            blockPos = evt.getSpawnablePosition().getPosition();
        } catch (Throwable ignored) {
        }

        EntityBucketInfo info = EntityBucketInfo.fromBucketName(snapshot.bucketName, blockPos, biomeId);
        // fromBucketName stamps 0, which would be stale at once, so the real time is set through
        // withTimestamp before storing.
        ENTITY_BUCKETS.put(evt.getEntity().method_5667(), info.withTimestamp(System.currentTimeMillis()));
    }

    /**
     * Leaves the builder untouched when there is no fresh info. Otherwise rare and ultraRare are
     * always set, even when false, overwriting earlier builder values.
     */
    public static void applyKnownSpawnMeta(NotificationContext.Builder builder, PokemonEntity entity) {
        if (builder == null || entity == null) return;
        cleanup();
        EntityBucketInfo info = ENTITY_BUCKETS.get(entity.method_5667());
        if (info == null || !info.isFresh()) return;

        builder.rare(info.rare)
                .ultraRare(info.ultraRare);
        if (info.blockPos != null) builder.blockPos(info.blockPos);
        if (info.biomeId != null && !info.biomeId.isBlank()) builder.biomeId(info.biomeId);
    }

    public static void forget(UUID entityUuid) {
        if (entityUuid == null) return;
        ENTITY_BUCKETS.remove(entityUuid);
    }

    /**
     * Removes only entries strictly older than their TTL.
     */
    private static void cleanup() {
        long now = System.currentTimeMillis();
        RECENT_BUCKETS_BY_SPAWNER.entrySet().removeIf(entry -> now - entry.getValue().chosenAt > BUCKET_CHOICE_TTL_MS);
        ENTITY_BUCKETS.entrySet().removeIf(entry -> now - entry.getValue().rememberedAt > ENTITY_META_TTL_MS);
    }

    private static String normalize(String raw) {
        // "Ultra Rare" and "ultra-rare" both become "ultra_rare", and null becomes "".
        return raw == null ? "" : raw.toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
    }

    private static final class BucketSnapshot {
        private final String bucketName;
        private final long chosenAt;

        private BucketSnapshot(String bucketName, long chosenAt) {
            this.bucketName = bucketName;
            this.chosenAt = chosenAt;
        }

        private boolean isFresh() {
            return System.currentTimeMillis() - chosenAt <= BUCKET_CHOICE_TTL_MS;
        }
    }

    private static final class EntityBucketInfo {
        private final boolean rare;
        private final boolean ultraRare;
        private final class_2338 blockPos;
        private final String biomeId;
        private final long rememberedAt;

        private EntityBucketInfo(boolean rare, boolean ultraRare, class_2338 blockPos, String biomeId, long rememberedAt) {
            this.rare = rare;
            this.ultraRare = ultraRare;
            this.blockPos = blockPos;
            this.biomeId = biomeId;
            this.rememberedAt = rememberedAt;
        }

        /**
         * Any other name, such as "common", gives both flags false, yet the info is still stored
         * so position and biome survive.
         */
        private static EntityBucketInfo fromBucketName(String bucketName, class_2338 blockPos, String biomeId) {
            String normalized = normalize(bucketName);
            boolean rare = normalized.equals("rare");
            boolean ultraRare = normalized.equals("ultra_rare") || normalized.equals("ultrarare");
            return new EntityBucketInfo(rare, ultraRare, blockPos, biomeId, 0L);
        }

        private EntityBucketInfo withTimestamp(long timestamp) {
            return new EntityBucketInfo(rare, ultraRare, blockPos, biomeId, timestamp);
        }

        private boolean hasAny() {
            return rare || ultraRare || blockPos != null || (biomeId != null && !biomeId.isBlank());
        }

        private boolean isFresh() {
            return System.currentTimeMillis() - rememberedAt <= ENTITY_META_TTL_MS;
        }
    }
}
