// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player; chat it
// receives is printed.
package net.minecraft;

public class class_746 extends class_1657 {
    public final class_634 field_3944;

    public class_746(class_310 client, class_638 world, class_634 networkHandler, class_3469 stats,
                     class_299 recipeBook, boolean lastSneaking, boolean lastSprinting) {
        super(networkHandler.method_2879());
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[chat] " + message.getString());
    }
}
