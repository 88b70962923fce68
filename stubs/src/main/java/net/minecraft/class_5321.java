// Stand-in for Minecraft's RegistryKey (intermediary class_5321): wraps an identifier, equal by that identifier.
package net.minecraft;

public final class class_5321 {
    private final class_2960 value;

    public class_5321(class_2960 value) { this.value = value; }

    public class_2960 method_29177() { return value; }

    @Override public boolean equals(Object o) { return o instanceof class_5321 k && k.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
