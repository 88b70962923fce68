// Stand-in for Minecraft's NbtCompound (intermediary class_2487): boolean entries only.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2487 {
    private final Map<String, Boolean> booleans = new ConcurrentHashMap<>();

    public boolean method_10545(String key) { return booleans.containsKey(key); }
    public boolean method_10577(String key) { return booleans.getOrDefault(key, false); }
    public void method_10556(String key, boolean value) { booleans.put(key, value); }
}
