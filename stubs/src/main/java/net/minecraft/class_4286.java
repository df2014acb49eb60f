// Stand-in for Minecraft's CheckboxWidget (class_4286): toggles when pressed, draws as "[x] label".
package net.minecraft;

public class class_4286 extends class_4264 {
    private boolean checked;

    public class_4286(int x, int y, int width, int height, class_2561 message, boolean checked) {
        super(x, y, width, height, message);
        this.checked = checked;
    }

    @Override
    public void method_25306() {
        checked = !checked;
    }

    public boolean method_20372() {
        return checked;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // This draws as text with a bracket mark, not as Minecraft's checkbox texture.
        String label = (checked ? "[x] " : "[ ] ") + method_25369().getString();
        class_310.method_1551().field_1772.method_30881(matrices, class_2561.method_30163(label), x, y, 0xFFFFFF);
    }
}
