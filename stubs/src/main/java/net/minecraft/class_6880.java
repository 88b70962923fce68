// Stand-in for Minecraft's RegistryEntry (intermediary class_6880), an interface in the real game: the entry's key.
package net.minecraft;

import java.util.Optional;

public interface class_6880 {
    Optional<class_5321> method_40230();
}
