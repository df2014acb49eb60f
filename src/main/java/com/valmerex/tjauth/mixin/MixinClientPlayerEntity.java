/*
 * After each class_746 is constructed, this replaces the id in its GameProfile with
 * TJAuthClient.getRealUUID(). It only does so when a pre-auth request has been received and that
 * UUID is non-null and differs from the current id. There are three routes, tried in turn: clear
 * the FINAL bit on GameProfile.id through Field's own modifiers field and set it by reflection; if
 * Field has no such field, write the slot with Unsafe; if that throws, store a new GameProfile in
 * the first GameProfile-typed field declared by class_746. Failures are only logged, so
 * construction always completes.
 */
package com.valmerex.tjauth.mixin;

import com.mojang.authlib.GameProfile;
import com.valmerex.tjauth.client.TJAuthClient;

import java.lang.reflect.Field;
import java.util.UUID;

import net.minecraft.class_299;
import net.minecraft.class_310;
import net.minecraft.class_3469;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sun.misc.Unsafe;

@Mixin(class_746.class)
public class MixinClientPlayerEntity {

    /**
     * Set once this instance's UUID has been replaced, so a repeated run on the same object does
     * nothing.
     */
    @Unique
    private boolean tjauth$profileModified = false;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void tjauth$onClientPlayerEntityInit(
            class_310 client, class_638 world, class_634 networkHandler,
            class_3469 statHandler, class_299 recipeBook,
            boolean lastSneaking, boolean lastSprinting,
            CallbackInfo ci) {

        System.out.println("[TJAuth] MixinClientPlayerEntity constructor called!");

        class_746 player = (class_746) (Object) this;
        GameProfile profile = player.method_7334();

        // 检查服务器是否有模组
        if (!TJAuthClient.hasReceivedPreAuthRequest()) {
            System.out.println("[TJAuth] Server doesn't have mod, skipping UUID modification");
            return;
        }

        // 检查是否已经修改过
        if (tjauth$profileModified) {
            return;
        }

        // 获取从服务器接收到的真实UUID
        UUID realUuid = TJAuthClient.getRealUUID();
        // An equal id needs no write, and a null UUID leaves the profile exactly as the client
        // built it.
        if (realUuid != null && !realUuid.equals(profile.getId())) {
            System.out.printf("[TJAuth] Replacing client UUID for %s: %s -> %s%n",
                    profile.getName(), profile.getId(), realUuid);

            // 修改GameProfile的UUID
            tjauth$modifyGameProfileUuid(profile, realUuid);

            // 标记已修改
            tjauth$profileModified = true;
        }
    }

    @Unique
    private void tjauth$modifyGameProfileUuid(GameProfile profile, UUID newUuid) {
        try {
            // 尝试多种方式修改final字段

            // 方法1: 直接修改final字段（需要反射设置可访问性）
            Field idField = GameProfile.class.getDeclaredField("id");
            idField.setAccessible(true);

            // 尝试移除final修饰符
            try {
                // If Field declares no modifiers field, NoSuchFieldException sends the write to
                // the Unsafe route below.
                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);

                int modifiers = idField.getModifiers();
                // Clears only the FINAL bit. For a private final field, modifiers 0x12 become 0x2,
                // and every other flag is kept.
                modifiersField.setInt(idField, modifiers & ~java.lang.reflect.Modifier.FINAL);

                // 现在可以设置final字段了
                idField.set(profile, newUuid);
                System.out.println("[TJAuth] Successfully modified GameProfile UUID using traditional method");

            } catch (NoSuchFieldException e) {
                // 方法2: 使用Unsafe类（更底层的方法）
                System.out.println("[TJAuth] modifiers field not found, using Unsafe");
                tjauth$modifyFinalFieldWithUnsafe(idField, profile, newUuid);
            }

        } catch (Exception e) {
            // Other reflective failures, including runtime exceptions from setAccessible or set,
            // end here without trying Unsafe.
            System.err.println("[TJAuth] Failed to modify GameProfile UUID: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Unique
    private void tjauth$modifyFinalFieldWithUnsafe(Field field, Object object, Object newValue) {
        try {
            // 获取Unsafe实例
            Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            // theUnsafe is a static field, so get(null) reads it without needing an instance.
            Unsafe unsafe = (Unsafe) unsafeField.get(null);

            // 计算字段偏移量
            long fieldOffset = unsafe.objectFieldOffset(field);

            // 设置字段值
            unsafe.putObject(object, fieldOffset, newValue);

            System.out.println("[TJAuth] Successfully modified final field with Unsafe");

        } catch (Exception e) {
            System.err.println("[TJAuth] Failed to modify field with Unsafe: " + e.getMessage());
            e.printStackTrace();

            // 备用方案: 创建新的GameProfile并替换引用
            tjauth$replaceGameProfileReference((class_746) (Object) this, (UUID) newValue);
        }
    }

    @Unique
    private void tjauth$replaceGameProfileReference(class_746 player, UUID newUuid) {
        try {
            // 创建新的GameProfile
            GameProfile newProfile = new GameProfile(newUuid, player.method_7334().getName());

            // 复制原有属性（皮肤等）
            newProfile.getProperties().putAll(player.method_7334().getProperties());

            // 尝试替换ClientPlayerEntity中的GameProfile引用
            Field[] fields = class_746.class.getDeclaredFields();
            // Only the first field whose declared type is exactly GameProfile gets replaced.
            // Inherited fields are not returned by getDeclaredFields, so if class_746 declares
            // none itself, the loop ends at the error below.
            for (Field field : fields) {
                if (field.getType().equals(GameProfile.class)) {
                    field.setAccessible(true);
                    field.set(player, newProfile);
                    System.out.println("[TJAuth] Successfully replaced GameProfile reference");
                    return;
                }
            }
            System.err.println("[TJAuth] Could not find GameProfile field in ClientPlayerEntity");

        } catch (Exception e) {
            System.err.println("[TJAuth] Failed to replace GameProfile reference: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
