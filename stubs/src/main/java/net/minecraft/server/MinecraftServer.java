// Stand-in for Minecraft's MinecraftServer: a player manager, and an executor whose tasks queued before a tick()
// run in that tick, before Fabric's END_SERVER_TICK fires.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3324;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager;

    public MinecraftServer(int maxPlayers) { this.playerManager = new class_3324(maxPlayers); }

    public class_3324 method_3760() { return playerManager; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void tick() {
        for (int n = tasks.size(); n > 0; n--) {
            tasks.poll().run();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
