/*
 * Blocks a locked server-side player from taking items out of a slot. canTakeItems returns false
 * whenever TJAuthServer.isPlayerLocked matches the player's UUID. Before returning, a class_2653
 * packet is sent with the stack at index field_7545 of method_31548.
 */
package com.valmerex.tjauth.mixin;

import com.valmerex.tjauth.server.TJAuthServer;

import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_2653;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1735.class)
public abstract class SlotMixin {
    @Inject(method = "canTakeItems", at = @At("HEAD"), cancellable = true)
    private void onCanTakeItems(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        // Only class_3222 instances are checked; any other class_1657 keeps the normal result.
        if (player instanceof class_3222 serverPlayer) {
            if (TJAuthServer.isPlayerLocked(serverPlayer.method_5667())) {
                serverPlayer.field_13987.method_14364(new class_2653(-2, 0, serverPlayer.method_31548().field_7545, serverPlayer.method_31548().method_5438(serverPlayer.method_31548().field_7545)));
                cir.setReturnValue(false);
            }
        }
    }
}
