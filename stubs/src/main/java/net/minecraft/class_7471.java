// Stand-in for Minecraft's SignedMessage (intermediary class_7471): the text a player sent, signed, with no
// unsigned content, as for plain chat. A record, like the real one.
package net.minecraft;

public record class_7471(String signedContent) {
    public class_2561 comp_830() { return null; }
    public class_2561 method_46291() { return class_2561.method_43470(signedContent); }
    public String method_44862() { return signedContent; }
}
