/*
 * On the client, overrides getUuid for every class_1297. Once TJAuthClient has received a pre-auth
 * request, the entity that is the client's own field_1724 reports TJAuthClient.getRealUUID()
 * instead of its stored id. Every other entity, and every call made before that request, gets the
 * normal value.
 */
package com.valmerex.tjauth.mixin;

import com.valmerex.tjauth.client.TJAuthClient;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class MixinEntity {

    @Inject(method = "getUuid()Ljava/util/UUID;", at = @At("HEAD"), cancellable = true)
    private void onGetUuid(CallbackInfoReturnable<UUID> cir) {
        // 检查服务器是否有模组
        if (!TJAuthClient.hasReceivedPreAuthRequest()) {
            return; // 服务器没模组，不拦截
        }

        class_1297 self = (class_1297)(Object)this;
        UUID realUuid = TJAuthClient.getRealUUID();

        // 只有当调用发生在当前玩家自己时，才返回真实UUID
        if (isCurrentClientPlayer(self)) {
            cir.setReturnValue(realUuid);
        }
    }

    // 判断实体是否为当前客户端玩家
    private boolean isCurrentClientPlayer(class_1297 entity) {
        class_310 client = class_310.method_1551();

        // 首先必须是ClientPlayerEntity实例
        if (!(entity instanceof class_746)) {
            return false;
        }

        // 当前客户端玩家尚不存在
        if (client.field_1724 == null) {
            return false;
        }

        // 简单的引用比较：只有当它是当前客户端玩家时才返回true
        return entity == client.field_1724;
    }

}
