// Stand-in for Minecraft's MinecraftClient (class_310): the session, player, screen and keyboard of
// the stand-in client, whose window is 480 by 270 scaled pixels.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 extends class_4093 {
    private static class_310 instance;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public volatile class_746 field_1724;
    public volatile class_437 field_1755;
    private final class_320 session;

    public class_310(class_320 session) {
        this.session = session;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_634 method_1562() {
        return field_1724 == null ? null : field_1724.field_3944;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            // The size is always 480 by 270 here, where Minecraft uses the window's scaled size,
            // and the old screen is not told it was removed.
            screen.method_25423(this, 480, 270);
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, 480, 270);
        }
    }
}
