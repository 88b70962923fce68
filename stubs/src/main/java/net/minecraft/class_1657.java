// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): a living entity that can be sent chat lines.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    protected class_1657(class_3218 world, class_243 pos, String name) {
        super(world, pos, name);
    }

    public abstract void method_7353(class_2561 message, boolean overlay);
}
