// Stand-in for Minecraft's LivingEntity (intermediary class_1309): an entity with a damage tracker.
package net.minecraft;

public class class_1309 extends class_1297 {
    private final class_1283 damageTracker = new class_1283();

    public class_1309(class_3218 world, class_243 pos, String name) {
        super(world, pos, name);
    }

    public class_1283 method_6066() { return damageTracker; }
}
