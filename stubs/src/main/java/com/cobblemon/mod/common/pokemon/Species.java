// Stand-in for Cobblemon's Species: name, resource id and labels ("legendary", "ultra_beast", ...).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;
import net.minecraft.class_2960;

public class Species {
    private final String name;
    private final class_2960 resourceIdentifier;
    private final Set<String> labels;

    public Species(String name, class_2960 resourceIdentifier, Set<String> labels) {
        this.name = name;
        this.resourceIdentifier = resourceIdentifier;
        this.labels = labels;
    }

    public String getName() { return name; }
    public class_2960 getResourceIdentifier() { return resourceIdentifier; }
    public Set<String> getLabels() { return labels; }
}
