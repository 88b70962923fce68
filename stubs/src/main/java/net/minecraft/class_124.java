// Stand-in for Minecraft's Formatting (intermediary class_124): the § codes; colours 0-9 a-f, k-o styles, r reset.
package net.minecraft;

public enum class_124 {
    field_1074('0', true), field_1058('1', true), field_1077('2', true), field_1062('3', true), // BLACK .. DARK_AQUA
    field_1079('4', true), field_1064('5', true), field_1065('6', true), field_1080('7', true), // DARK_RED .. GRAY
    field_1063('8', true), field_1078('9', true), field_1060('a', true), field_1075('b', true), // DARK_GRAY .. AQUA
    field_1061('c', true), field_1076('d', true), field_1054('e', true), field_1068('f', true), // RED .. WHITE
    field_1051('k', false), field_1067('l', false), field_1055('m', false), field_1073('n', false), // OBFUSCATED .. UNDERLINE
    field_1056('o', false), field_1070('r', false); // ITALIC, RESET

    private final char code;
    private final boolean color;

    class_124(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    public static class_124 method_544(char code) {
        char lower = Character.toLowerCase(code);
        for (class_124 f : values()) {
            if (f.code == lower) return f;
        }
        return null;
    }

    public boolean method_543() { return color; }
}
