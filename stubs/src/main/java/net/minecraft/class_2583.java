// Stand-in for Minecraft's Style (intermediary class_2583): an immutable set of formattings, at most one colour.
package net.minecraft;

import java.util.EnumSet;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(EnumSet.noneOf(class_124.class));
    private final EnumSet<class_124> formattings;

    private class_2583(EnumSet<class_124> formattings) { this.formattings = formattings; }

    public class_2583 method_27706(class_124 formatting) {
        if (formatting == class_124.field_1070) return field_24360;
        EnumSet<class_124> next = EnumSet.copyOf(formattings);
        if (formatting.method_543()) next.removeIf(class_124::method_543);
        next.add(formatting);
        return new class_2583(next);
    }
}
