/*
 * Holds a login at the head of acceptPlayer until PreJoinAuthHandler reports that pre-auth is
 * complete for the UUID cached under the profile's name. If it is not complete, the original call
 * is cancelled and a background task polls once a second. When pre-auth completes, the task reruns
 * method_14384 through field_14162.execute. After 30 failed polls, or on interrupt, it calls
 * method_14380 with a timeout message instead.
 */
package com.valmerex.tjauth.mixin;

import com.mojang.authlib.GameProfile;
import com.valmerex.tjauth.server.PreJoinAuthHandler;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;
import net.minecraft.class_3248;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 这个Mixin主要用于在确认玩家许可加入前检查预验证状态
 */
@Mixin(class_3248.class)
public abstract class AcceptPlayerMixin {

    @Shadow private MinecraftServer field_14162; // server
    @Shadow private GameProfile field_14160; // gameProfile
    @Shadow public abstract void method_14384();
    @Shadow public abstract void method_14380(class_2561 text);

    @Inject(method = "acceptPlayer", at = @At("HEAD"), cancellable = true)
    private void checkPreAuthBeforeAccept(CallbackInfo ci) {
        // With no profile there is no name to look up, so the vanilla path runs unchanged.
        if (field_14160 == null) return;

        UUID uuid = PreJoinAuthHandler.getCachedUUID(field_14160.getName());
        if (!PreJoinAuthHandler.isPreAuthCompleted(uuid)) {
            ci.cancel();
            // 在后台线程轮询等待预验证完成，结果交给服务器执行
            CompletableFuture.runAsync(() -> {
                int attempts = 0;
                // The test runs before the increment, so the body runs for attempts 0 through 29:
                // thirty one-second sleeps, about 30 seconds before the timeout.
                while (attempts++ < 30) {
                    try {
                        Thread.sleep(1000);
                        if (PreJoinAuthHandler.isPreAuthCompleted(uuid)) {
                            // 继续原版逻辑
                            field_14162.execute(() -> method_14384());
                            return;
                        }
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag and breaking skips the remaining polls and
                        // falls through to the timeout disconnect below.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // 超时后断开
                field_14162.execute(() -> method_14380(class_2561.method_30163("§c预验证超时，请重新加入")));
            });
        }
    }
}
