/*
 * Makes the server handle a joining player under the UUID that PreJoinAuthHandler has cached for
 * their name. At the head of checkCanJoin, a cached UUID produces a copy of the profile with that
 * id and the same properties. That copy is passed to method_14586, and its result replaces the
 * return value. createPlayer likewise receives such a copy as its first GameProfile argument.
 * Names with no cached UUID pass through both hooks untouched.
 */
package com.valmerex.tjauth.mixin;

import com.mojang.authlib.GameProfile;
import com.valmerex.tjauth.server.PreJoinAuthHandler;

import java.net.SocketAddress;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3324.class)
public abstract class MixinPlayerManager {
    /**
     * Per-thread re-entry flag. It is true only while this hook's own nested call runs on the
     * current thread, so logins handled on other threads are unaffected.
     */
    private static final ThreadLocal<Boolean> isReplacing = ThreadLocal.withInitial(() -> false);

    @Inject(
            method = "checkCanJoin",
            at = @At("HEAD"),
            cancellable = true
    )
    private void safelyReplaceUUID(
            SocketAddress address,
            GameProfile profile,
            CallbackInfoReturnable<class_2561> cir
    ) {
        // 如果已经在替换中 → 直接放行（防递归+允许原始登录）
        if (isReplacing.get()) return;

        UUID cachedUUID = PreJoinAuthHandler.getCachedUUID(profile.getName());
        if (cachedUUID != null) {
            // The flag is set before the nested call and cleared in finally, so an exception from
            // method_14586 still leaves it false for the next login on this thread.
            isReplacing.set(true);
            try {
                GameProfile newProfile = new GameProfile(cachedUUID, profile.getName());
                newProfile.getProperties().putAll(profile.getProperties());

                // 重跑原版逻辑（此时isReplacing=true → 注入处直接放行）
                class_2561 result = ((class_3324)(Object)this).method_14586(address, newProfile);
                cir.setReturnValue(result);
            } finally {
                isReplacing.set(false);
            }
        }
        // 无预缓存 → 什么都不做（走原逻辑）
    }
    @ModifyVariable(
            method = "createPlayer",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private GameProfile modifyPlayerProfile(GameProfile original) {
        UUID cachedUUID = PreJoinAuthHandler.getCachedUUID(original.getName());
        if (cachedUUID != null) {
            System.out.printf(
                    "[TJAuth] [CreatePlayer] Replacing UUID for %s: %s -> %s%n",
                    original.getName(),
                    original.getId(),
                    cachedUUID
            );
            // The properties are carried over with the id and name.
            GameProfile newProfile = new GameProfile(cachedUUID, original.getName());
            newProfile.getProperties().putAll(original.getProperties());
            return newProfile;
        }
        return original;
    }

}
