/*
 * Registers a "reloadops" command for sources that pass method_9259(4); it calls method_14630 on
 * the list returned by method_14603 and reports the result back to the source. On success it sends
 * a green message with the broadcast flag set to true and returns 1. Any exception is caught and
 * its message is sent back in red, and the command returns 0 so Brigadier records a failure.
 */
package com.valmerex.tjauth.command;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3324;
import net.minecraft.class_3326;

public class ReloadOpsCommand {
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170
                .method_9247("reloadops")
                .requires(source -> source.method_9259(4)) // 需要 4 级权限
                .executes(context -> {
                    class_3324 playerManager = context.getSource().method_9211().method_3760();
                    class_3326 opList = playerManager.method_14603();

                    try {
                        // 调用原版重新加载 OP 列表的方法
                        opList.method_14630();

                        context.getSource().method_9226(class_2561.method_43470("§a已重新加载 OP 列表！"), true);
                        return 1;
                    } catch (Exception e) {
                        context.getSource().method_9213(class_2561.method_43470("§c加载 OP 列表失败: " + e.getMessage()));
                        return 0;
                    }
                })
        );
    }
}
