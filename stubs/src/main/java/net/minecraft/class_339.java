// Stand-in for Minecraft's ClickableWidget (class_339): a labelled widget that draws as
// "[label]", marked when inactive.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    public boolean field_22763 = true;
    protected final int x;
    protected final int y;
    private final class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // This draws as bracketed text through the shared text renderer, where Minecraft draws a
        // textured widget, and the width and height are ignored.
        String label = "[" + message.getString() + "]" + (field_22763 ? "" : " (inactive)");
        class_310.method_1551().field_1772.method_30881(matrices, class_2561.method_30163(label), x, y, 0xFFFFFF);
    }
}
