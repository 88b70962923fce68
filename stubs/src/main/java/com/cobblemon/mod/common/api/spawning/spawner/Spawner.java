// Stand-in for Cobblemon's Spawner: only its identity is used.
package com.cobblemon.mod.common.api.spawning.spawner;

public interface Spawner {
}
