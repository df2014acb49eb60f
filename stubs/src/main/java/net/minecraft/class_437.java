// Stand-in for Minecraft's Screen (class_437): keeps its size, title, text renderer and widgets;
// keys and typed characters go to the focused widget.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class class_437 implements class_4068, class_364 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    /** The widgets added by method_37063 or through Fabric's Screens.getButtons. */
    public final List<class_339> widgets = new CopyOnWriteArrayList<>();
    /** The widget that takes keys and typed characters. */
    public class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        widgets.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T drawableElement) {
        widgets.add((class_339) drawableElement);
        return drawableElement;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        for (class_339 widget : widgets) widget.method_25394(matrices, mouseX, mouseY, delta);
    }

    public void method_25420(class_4587 matrices) {
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
