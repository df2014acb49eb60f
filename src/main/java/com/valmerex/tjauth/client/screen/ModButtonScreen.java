/*
 * Info screen opened from the game menu button that shows the username and the UUID from
 * TJAuthClient.getRealUUID. The UUID is split into five fields, and buttons copy either value or
 * close the screen. method_25426 builds the layout from fixed widths, and method_25394 recomputes
 * the same numbers to place the labels, so the two must agree.
 */
package com.valmerex.tjauth.client.screen;

import com.valmerex.tjauth.client.TJAuthClient;
import com.valmerex.tjauth.util.VersionDependentUtils;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4587;

public class ModButtonScreen extends class_437 {
    private class_342 usernameField;
    private class_342[] uuidFields;

    public ModButtonScreen(class_2561 title) {
        super(title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // 获取玩家信息
        String username = class_310.method_1551().method_1548().method_1676();
        UUID uuid = TJAuthClient.getRealUUID();
        // A null UUID becomes a five-group placeholder, so the fields below still get five parts.
        String uuidStr = uuid != null ? uuid.toString() : "未知-未知-未知-未知-未知";

        // 计算布局
        int centerX = this.field_22789 / 2;
        int rowHeight = 25;
        int startY = this.field_22790 / 4;

        // 创建UUID各部分的数组
        String[] uuidParts;
        // Both branches give five parts for the placeholder; a real UUID string splits into its
        // 8-4-4-4-12 hex groups.
        if ("未知-未知-未知-未知-未知".equals(uuidStr)) {
            uuidParts = new String[]{"未知", "未知", "未知", "未知", "未知"};
        } else {
            uuidParts = uuidStr.split("-");
        }

        // 计算各部分的宽度
        int[] partWidths = {70, 40, 40, 40, 90};
        int totalUuidWidth = 0;
        for (int width : partWidths) {
            totalUuidWidth += width;
        }
        // 70 + 40 + 40 + 40 + 90 = 280, plus 32 for the four 8-pixel gaps the loop below adds,
        // gives 312.
        totalUuidWidth += 32; // 添加间距

        // 计算标签宽度
        int labelWidth = 40;

        // 计算总内容宽度（标签 + UUID）
        int totalContentWidth = totalUuidWidth + labelWidth;

        // 计算起始X位置（使整个内容居中）
        int contentStartX = centerX - totalContentWidth / 2;

        // 计算按钮宽度
        int copyButtonWidth = 80;

        // 计算用户名输入框的宽度（与两个复制按钮合计等于UUID总宽度）
        int usernameFieldWidth = totalUuidWidth - copyButtonWidth * 2 - 10; // 减去按钮和间距

        // 用户名显示区域
        usernameField = new class_342(
                this.field_22793,
                contentStartX + labelWidth,
                startY,
                usernameFieldWidth,
                20,
                class_2561.method_30163("玩家名:")
        );
        // Layout trace: with the 40-pixel label the content is 352 wide from centerX - 176, and
        // the name field is 312 - 160 - 10 = 142 wide. The copy buttons therefore start at +187
        // and +272, and the second ends at +352, flush with the UUID row.
        usernameField.method_1852(username);
        usernameField.method_1888(false);
        this.method_37063(usernameField);

        // 用户名复制按钮
        this.method_37063(VersionDependentUtils.createButton(
                contentStartX + labelWidth + usernameFieldWidth + 5, // 在用户名输入框右侧
                startY,
                copyButtonWidth,
                20,
                class_2561.method_30163("复制用户名"),
                button -> {
                    // Copies the username captured when the screen was built, not one read at
                    // click time.
                    class_310.method_1551().field_1774.method_1455(username);
                }
        ));

        // UUID复制按钮
        this.method_37063(VersionDependentUtils.createButton(
                contentStartX + labelWidth + usernameFieldWidth + copyButtonWidth + 10, // 在用户名复制按钮右侧
                startY,
                copyButtonWidth,
                20,
                class_2561.method_30163("复制UUID"),
                button -> {
                    // Copies uuidStr as captured at init, which is the placeholder text when no
                    // UUID was available.
                    class_310.method_1551().field_1774.method_1455(uuidStr);
                }
        ));

        // UUID显示区域 - 第二行
        uuidFields = new class_342[5];

        int uuidStartX = contentStartX + labelWidth; // 为标签预留空间
        int currentX = uuidStartX;

        for (int i = 0; i < 5; i++) {
            // currentX advances by width + 8, so the parts start at offsets 0, 78, 126, 174 and
            // 222 from uuidStartX, and the last one ends at 312.
            uuidFields[i] = new class_342(
                    this.field_22793,
                    currentX,
                    startY + rowHeight,
                    partWidths[i],
                    20,
                    class_2561.method_30163("UUID部分" + (i + 1))
            );
            // A string with fewer than five groups leaves the remaining fields showing 未知; groups
            // beyond the fifth are not shown.
            uuidFields[i].method_1852(i < uuidParts.length ? uuidParts[i] : "未知");
            uuidFields[i].method_1888(false);
            this.method_37063(uuidFields[i]);

            // 更新下一个字段的X位置（当前位置+宽度+间距）
            currentX += partWidths[i] + 8;
        }

        // 关闭按钮
        this.method_37063(VersionDependentUtils.createButton(
                centerX - 50,
                startY + rowHeight * 3,
                100,
                20,
                class_2561.method_30163("关闭"),
                button -> this.method_25419()
        ));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float delta) {
        this.method_25420(matrices);

        // 渲染标题
        VersionDependentUtils.drawCenteredTextWithShadow(
                matrices,
                field_22793,
                this.field_22785.method_30937(),
                this.field_22789 / 2,
                30,
                0xFFFFFF
        );

        // 计算标签位置
        int centerX = this.field_22789 / 2;
        // Must match the sum computed in method_25426; changing partWidths without updating this
        // value moves the labels away from their fields.
        int totalUuidWidth = 70 + 40 + 40 + 40 + 90 + 32; // 312
        int labelWidth = 40;
        int totalContentWidth = totalUuidWidth + labelWidth;
        // The labels go at height / 4 + 5 and + 30, 5 pixels into each 20-high row, with the rows
        // 25 apart.
        int contentStartX = centerX - totalContentWidth / 2;

        // 渲染用户名标签
        this.field_22793.method_30881(
                matrices,
                class_2561.method_30163("玩家名:"),
                contentStartX,
                this.field_22790 / 4 + 5,
                0xFFFFFF
        );

        // 渲染UUID标签 - 第二行
        this.field_22793.method_30881(
                matrices,
                class_2561.method_30163("UUID:"),
                contentStartX,
                this.field_22790 / 4 + 30,
                0xFFFFFF
        );

        super.method_25394(matrices, mouseX, mouseY, delta);
    }

    /**
     * The close button calls this; when field_22787 is set it passes null to method_1507, the same
     * call TJAuthClient uses to dismiss its auth screens.
     */
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(null);
        }
    }
}
