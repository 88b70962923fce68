// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): records and prints every line it is sent.
// It implements ServerPlayerEntityAccessor itself, standing in for the mixin Fabric applies to the real class.
package net.minecraft;

import com.cyrator.pokenovanotif.mixin.ServerPlayerEntityAccessor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3222 extends class_1657 implements ServerPlayerEntityAccessor {
    public final List<class_2561> received = new CopyOnWriteArrayList<>();
    private String language;

    public class_3222(class_3218 world, class_243 pos, String name, String language) {
        super(world, pos, name);
        this.language = language;
    }

    public class_3218 method_51469() { return (class_3218) method_37908(); }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        received.add(message);
        System.out.println("[to " + method_5477().getString() + "] " + message.getString());
    }

    @Override
    public String pnd$getLanguage() { return language; }
}
