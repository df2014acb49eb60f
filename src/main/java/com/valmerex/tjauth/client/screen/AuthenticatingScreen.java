/*
 * Waiting screen shown while a submitted password is pending, with a fixed status line and one
 * cancel button.
 */
package com.valmerex.tjauth.client.screen;

import com.valmerex.tjauth.client.TJAuthClient;
import com.valmerex.tjauth.util.VersionDependentUtils;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class AuthenticatingScreen extends class_437 {
    private final class_310 client = class_310.method_1551();
    private class_4185 cancelButton;

    public AuthenticatingScreen() {
        super(class_2561.method_30163("身份验证中"));
    }

    @Override
    protected void method_25426() {
        int centerX = field_22789 / 2;
        int centerY = field_22790 / 2;

        // A 200-wide button at centerX - 100 is centred, 40 pixels below the middle.
        cancelButton = VersionDependentUtils.createButton(
                centerX - 100,
                centerY + 40,
                200,
                20,
                class_2561.method_30163("取消"),
                button -> {
                    // With the flag cleared and no authentication, the next tick reopens
                    // AuthScreen, provided a pre-auth request is recorded, instead of keeping this
                    // screen; the cancel text then goes through the same field_1724 chain
                    // AuthScreen uses.
                    TJAuthClient.setWaitingForAuth(false);
                    client.field_1724.field_3944.method_2872().method_10747(class_2561.method_30163("认证已取消"));
                }
        );
        method_37063(cancelButton);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // The status line sits 10 pixels above centre, drawn before super so any widgets go over
        // it.
        method_25420(matrices);
        VersionDependentUtils.drawCenteredText(
                matrices,
                field_22793,
                class_2561.method_30163("正在验证您的身份..."),
                field_22789 / 2,
                field_22790 / 2 - 10,
                0xFFFFFF
        );
        super.method_25394(matrices, mouseX, mouseY, delta);
    }
}
