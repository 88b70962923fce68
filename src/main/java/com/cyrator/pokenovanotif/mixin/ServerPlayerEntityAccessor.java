/*
 * Mixin accessor that gives read access to the "language" field of class_3222 as a String.
 */
package com.cyrator.pokenovanotif.mixin;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_3222.class)
public interface ServerPlayerEntityAccessor {
   @Accessor("language")
   String pnd$getLanguage();
}
