// Stand-in for Minecraft's SignedMessage (intermediary class_7471): the signed text and optional unsigned content.
package net.minecraft;

public class class_7471 {
    private final String signedContent;
    private final class_2561 unsignedContent;

    public class_7471(String signedContent) {
        this(signedContent, null);
    }

    public class_7471(String signedContent, class_2561 unsignedContent) {
        this.signedContent = signedContent;
        this.unsignedContent = unsignedContent;
    }

    public class_2561 comp_830() { return unsignedContent; }
    public class_2561 method_46291() { return unsignedContent != null ? unsignedContent : class_2561.method_43470(signedContent); }
    public String method_44862() { return signedContent; }
}
