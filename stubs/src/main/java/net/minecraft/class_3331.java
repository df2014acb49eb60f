// Stand-in for Minecraft's ServerConfigList (class_3331): a JSON list of entries keyed by "uuid".
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class class_3331 {
    private final File file;
    private volatile Map<UUID, JsonObject> entries = Map.of();

    protected class_3331(File file) {
        this.file = file;
    }

    /** Reads the file; a file that does not parse throws and leaves the entries as they were. */
    public void method_14630() throws IOException {
        if (!file.exists()) return;
        Map<UUID, JsonObject> loaded = new HashMap<>();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject entry = element.getAsJsonObject();
                loaded.put(UUID.fromString(entry.get("uuid").getAsString()), entry);
            }
        }
        entries = loaded;
    }

    public JsonObject get(UUID uuid) {
        return entries.get(uuid);
    }
}
