/*
 * Static helpers that build a class_4185 from a Consumer callback and draw text horizontally
 * centred on a given x coordinate. They hold no state.
 */
package com.valmerex.tjauth.util;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_4185;
import net.minecraft.class_4587;
import net.minecraft.class_5481;

/**
 * 版本兼容工具类，封装各版本间的差异性操作
 */
public class VersionDependentUtils {
    
    /**
     * 创建按钮辅助方法
     */
    public static class_4185 createButton(int x, int y, int width, int height, class_2561 text, Consumer<class_4185> onClick) {
        // The lambda forwards the same instance to onClick, so a null onClick fails only when the
        // callback runs.
        return new class_4185(x, y, width, height, text, button -> {
            onClick.accept(button);
        });
    }

/**
 * 绘制带阴影的居中文本 - 版本兼容方法
 */
    @SuppressWarnings("deprecation")
    public static void drawCenteredTextWithShadow(class_4587 matrices, class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
        // The x passed is centerX minus half of method_30880's value, so centerX 100 and a value
        // of 41 give 80, because integer division drops the half.
        textRenderer.method_27517(matrices, text, centerX - textRenderer.method_30880(text) / 2, y, color);
    }
    
    /**
     * 绘制居中文本的辅助方法
     */
    @SuppressWarnings("deprecation")
    public static void drawCenteredText(class_4587 matrices, class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        // Uses the same centring arithmetic, with method_27525 measuring a class_2561 instead.
        textRenderer.method_30881(matrices, text, centerX - textRenderer.method_27525(text) / 2, y, color);
    }

}
