/*
 * Password prompt for an unauthenticated client, with a masked field, a show-password toggle and
 * cancel and submit buttons. Submit checks that the input is non-empty and a UUID is available,
 * raises the waiting flag, sends the password, player name, UUID string and stored public key
 * through ClientAuthPacket, then switches to AuthenticatingScreen. Key presses reach the password
 * field before the screen's default handling.
 */
package com.valmerex.tjauth.client.screen;

import com.valmerex.tjauth.client.TJAuthClient;
import com.valmerex.tjauth.network.ClientAuthPacket;
import com.valmerex.tjauth.util.VersionDependentUtils;

import java.security.PublicKey;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4286;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class AuthScreen extends class_437 {
    private class_342 passwordField;
    private class_4286 showPasswordCheckbox;
    private class_4185 submitButton;
    private class_4185 cancelButton;
    private final class_310 client = class_310.method_1551();
    /**
     * Taken at construction and passed unchanged to sendAuthPacket.
     */
    private final PublicKey publicKey;

    public AuthScreen(PublicKey publicKey) {
        super(class_2561.method_30163("身份验证"));
        this.publicKey = publicKey;
    }

    @Override
    protected void method_25426() {
        int centerX = field_22789 / 2;
        int centerY = field_22790 / 2;

        // 密码输入框
        passwordField = new class_342(
                field_22793,
                centerX - 100,
                centerY - 30,
                200,
                20,
                class_2561.method_30163("请输入密码")
        );
        // Must run after passwordField is assigned, because the renderer is installed on that
        // field; the field starts masked.
        updatePasswordFieldVisibility(false);
        method_37063(passwordField);

        // 显示密码复选框
        showPasswordCheckbox = new class_4286(
                centerX - 100,
                centerY + 5,
                100,
                20,
                class_2561.method_30163("显示密码"),
                false
        ) {
            // super runs first, so method_20372 is read after super has handled the press, and the
            // renderer follows that value.
            @Override
            public void method_25306() {
                super.method_25306();
                updatePasswordFieldVisibility(method_20372());
            }
        };
        method_37063(showPasswordCheckbox);

        // 取消按钮
        cancelButton = VersionDependentUtils.createButton(
                centerX - 100,
                centerY + 30,
                90,
                20,
                class_2561.method_30163("取消"),
                button -> {
                    System.out.println("[TJAuth] Cancel to authenticate.");
                    // Changes no TJAuthClient flags; it only passes the cancel text through the
                    // field_1724.field_3944.method_2872() chain to method_10747.
                    client.field_1724.field_3944.method_2872().method_10747(class_2561.method_30163("认证已取消"));
                }
        );
        method_37063(cancelButton);

        // 提交按钮
        submitButton = VersionDependentUtils.createButton(
                centerX + 10,
                centerY + 30,
                90,
                20,
                class_2561.method_30163("提交"),
                button -> submitPassword()
        );
        method_37063(submitButton);
    }

    private void updatePasswordFieldVisibility(boolean showPlainText) {
        // Each render maps the text either to itself or to one & per character, so "abc" appears
        // as "&&&".
        passwordField.method_1854((String text, Integer integer) ->
                showPlainText ? class_2561.method_43470(text).method_30937() : class_2561.method_43470("&".repeat(text.length())).method_30937());
    }

    private void submitPassword() {
        String password = passwordField.method_1882();
        // An empty entry just returns, leaving the screen and buttons unchanged so the user can
        // type again.
        if (password.isEmpty()) {
            System.out.println("[AuthScreen] A empty password. Cancel to authenticate ");
            return;
        }

        UUID uuid = TJAuthClient.getRealUUID();
        // Without a UUID nothing is sent, and the screen stays open with its buttons untouched.
        if (uuid == null) {
            System.err.println("[TJAuth] Can't get the UUiD.");
            return;
        }

        // Logs the password length, not the password itself.
        System.out.println("[TJAuth] Submit the authentication data - UUID: " + uuid + ", Password length: " + password.length());

        // The waiting flag is raised before sending, so on later ticks the handler's waiting
        // branch applies instead of the password branch.
        submitButton.field_22763 = false;
        cancelButton.field_22763 = false;
        TJAuthClient.setWaitingForAuth(true);

        ClientAuthPacket.sendAuthPacket(password, client.field_1724.method_5477().getString(), uuid.toString(), publicKey);
        // Switches straight to the waiting screen rather than leaving that to the next tick.
        client.method_1507(new AuthenticatingScreen());
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        // The title is drawn in white 60 pixels above centre, after the background and before
        // super, so whatever super draws lands on top.
        method_25420(matrices);
        VersionDependentUtils.drawCenteredText(
                matrices,
                field_22793,
                field_22785,
                field_22789 / 2,
                field_22790 / 2 - 60,
                0xFFFFFF
        );
        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    /**
     * 处理按键事件
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 直接调用密码输入框的按键处理
        if (passwordField.method_25404(keyCode, scanCode, modifiers)) {
            // A key the password field consumes ends handling here and never reaches super.
            return true;
        }

        // 调用父类的其他按键处理
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
