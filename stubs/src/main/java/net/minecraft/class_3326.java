// Stand-in for Minecraft's OperatorList (class_3326): ops.json, entries with uuid, name and level.
package net.minecraft;

import com.google.gson.JsonObject;
import java.io.File;
import java.util.UUID;

public class class_3326 extends class_3331 {
    public class_3326(File file) {
        super(file);
    }

    public int getLevel(UUID uuid) {
        JsonObject entry = get(uuid);
        return entry == null ? 0 : entry.get("level").getAsInt();
    }
}
