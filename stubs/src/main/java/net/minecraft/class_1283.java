// Stand-in for Minecraft's DamageTracker (intermediary class_1283): this stand-in records no damage, so it has no
// death message.
package net.minecraft;

public class class_1283 {
    public class_2561 method_5548() { return null; }
}
