// Stand-in for Minecraft's MessageType (intermediary class_2556); class_7602 stands in for MessageType.Parameters.
package net.minecraft;

public final class class_2556 {
    public static final class class_7602 {
        public class_7602() {
        }
    }
}
