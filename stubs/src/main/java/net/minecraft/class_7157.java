// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): passed to command registration, unused.
package net.minecraft;

public class class_7157 {
    public class_7157() {
    }
}
