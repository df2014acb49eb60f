// Stand-in for Minecraft's TextRenderer (class_327): records each text drawn with its position,
// six pixels a character.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_327 {
    public final List<String> drawn = new CopyOnWriteArrayList<>();

    public int method_27517(class_4587 matrices, class_5481 text, float x, float y, int color) {
        return draw(text.string(), x, y);
    }

    public int method_30881(class_4587 matrices, class_2561 text, float x, float y, int color) {
        return draw(text.getString(), x, y);
    }

    public int method_30880(class_5481 text) {
        // Widths are six pixels a character here, whereas Minecraft measures each glyph.
        return text.string().length() * 6;
    }

    public int method_27525(class_5348 text) {
        return text.getString().length() * 6;
    }

    private int draw(String string, float x, float y) {
        drawn.add("(" + (int) x + "," + (int) y + ") " + string);
        return (int) x + string.length() * 6;
    }
}
