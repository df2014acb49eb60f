// Stand-in for Minecraft's MinecraftServer: the server thread's tasks, the player manager and the
// command dispatcher.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3324;
import net.minecraft.class_4093;

public abstract class MinecraftServer extends class_4093 {
    private final class_3324 playerManager = new class_3324(this) {
    };
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_3324 method_3760() {
        return playerManager;
    }

    /** Runs one command line for a source; an unknown command goes to its error output. */
    public void runCommand(String command, class_2168 source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_30163(e.getMessage()));
        }
    }
}
