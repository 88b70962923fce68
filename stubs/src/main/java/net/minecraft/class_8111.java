// Stand-in for Minecraft's DamageTypes (intermediary class_8111): the damage-type keys, path = readable name.
package net.minecraft;

public final class class_8111 {
    public static final class_5321 field_42329 = key("indirect_magic");
    public static final class_5321 field_42331 = key("explosion");
    public static final class_5321 field_42332 = key("player_explosion");
    public static final class_5321 field_42334 = key("bad_respawn_point");
    public static final class_5321 field_42335 = key("in_fire");
    public static final class_5321 field_42336 = key("lightning_bolt");
    public static final class_5321 field_42337 = key("on_fire");
    public static final class_5321 field_42338 = key("lava");
    public static final class_5321 field_42339 = key("hot_floor");
    public static final class_5321 field_42340 = key("in_wall");
    public static final class_5321 field_42341 = key("cramming");
    public static final class_5321 field_42342 = key("drown");
    public static final class_5321 field_42343 = key("starve");
    public static final class_5321 field_42344 = key("cactus");
    public static final class_5321 field_42345 = key("fall");
    public static final class_5321 field_42346 = key("fly_into_wall");
    public static final class_5321 field_42347 = key("out_of_world");
    public static final class_5321 field_42349 = key("magic");
    public static final class_5321 field_42350 = key("wither");
    public static final class_5321 field_42353 = key("sweet_berry_bush");
    public static final class_5321 field_42354 = key("freeze");
    public static final class_5321 field_42355 = key("stalagmite");
    public static final class_5321 field_42358 = key("falling_stalactite");
    public static final class_5321 field_42359 = key("sting");

    private static class_5321 key(String path) {
        return new class_5321(new class_2960("minecraft", path));
    }
}
