// Stand-in for Minecraft's TextFieldWidget (class_342): keeps its text, takes typed characters and
// backspace while editable, and draws through its render-text provider.
package net.minecraft;

import java.util.function.BiFunction;

public class class_342 extends class_339 {
    private static final int BACKSPACE = 259;
    private final class_327 textRenderer;
    private String text = "";
    private boolean editable = true;
    private BiFunction<String, Integer, class_5481> renderTextProvider = (string, firstCharacterIndex) -> class_2561.method_43470(string).method_30937();

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public void method_1854(BiFunction<String, Integer, class_5481> renderTextProvider) {
        this.renderTextProvider = renderTextProvider;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String text) {
        this.text = text;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Backspace is the only key handled here, unlike Minecraft.
        if (!editable || keyCode != BACKSPACE || text.isEmpty()) return false;
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!editable) return false;
        // Characters are appended at the end here, without Minecraft's cursor, character filter or
        // default 32-character limit.
        text += chr;
        return true;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        textRenderer.method_27517(matrices, renderTextProvider.apply(text, 0), x, y, 0xE0E0E0);
    }
}
