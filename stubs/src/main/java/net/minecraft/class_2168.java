// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): a player or the console (player null)
// with a permission level; feedback and errors are printed and recorded.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    public final List<class_2561> feedback = new CopyOnWriteArrayList<>();
    public final List<class_2561> errors = new CopyOnWriteArrayList<>();
    private final MinecraftServer server;
    private final class_3222 player;
    private final int permissionLevel;

    public class_2168(MinecraftServer server, class_3222 player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean method_9259(int level) { return permissionLevel >= level; }
    public MinecraftServer method_9211() { return server; }
    public class_3222 method_44023() { return player; }

    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        class_2561 text = message.get();
        feedback.add(text);
        System.out.println("[feedback to " + who() + "] " + text.getString());
    }

    public void method_9213(class_2561 message) {
        errors.add(message);
        System.out.println("[error to " + who() + "] " + message.getString());
    }

    private String who() { return player == null ? "console" : player.method_5477().getString(); }
}
