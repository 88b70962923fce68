// Stand-in for Minecraft's DamageTracker (intermediary class_1283): holds the death message, null unless set.
package net.minecraft;

public class class_1283 {
    private class_2561 deathMessage;

    public class_2561 method_5548() { return deathMessage; }
    public void setDeathMessage(class_2561 deathMessage) { this.deathMessage = deathMessage; }
}
