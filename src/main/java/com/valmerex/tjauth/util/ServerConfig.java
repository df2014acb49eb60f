/*
 * Loads the auth settings once, in the static initializer, from a JSON file, and writes a file of
 * defaults first if none exists. The results go into public static fields that other code reads
 * directly. isConfigValid reports whether the whole read finished without an exception. Any key
 * missing from the file leaves its field at the built-in default.
 */
package com.valmerex.tjauth.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class ServerConfig {
    /**
     * Relative path, so it is resolved against the process working directory, not the jar
     * location.
     */
    private static final String CONFIG_PATH = "config/tjauth/config.json";

    // 默认配置值
    public static String AUTH_SERVER_URL = "http://127.0.0.1:50001/api/server/players/check";
    public static String WHITELIST_CHECK_URL = "http://127.0.0.1:50001/api/server/players/whiteuser";
    public static String SERVER_AUTH_KEY = "your_server_key_here";
    /**
     * Held in milliseconds, while the file stores seconds: 120000 ms matches the 120 seconds
     * written into a new default file.
     */
    public static long AUTH_TIMEOUT = 120000;
    /**
     * Becomes true only after every key has been read, so it stays false if any step throws.
     */
    private static boolean configValid;

    public static boolean isConfigValid() {
        return configValid;
    }

    static {
        configValid = false;
        try {
            File configFile = new File(CONFIG_PATH);

            // A missing file is created from the defaults and then read back by the same code
            // below, so first-run values take the normal load path.
            if (!configFile.exists()) {
                // 创建默认配置
                configFile.getParentFile().mkdirs();
                JsonObject defaultConfig = new JsonObject();
                defaultConfig.addProperty("auth_server_url", AUTH_SERVER_URL);
                defaultConfig.addProperty("whitelist_check_url", WHITELIST_CHECK_URL);
                defaultConfig.addProperty("server_key", SERVER_AUTH_KEY);
                defaultConfig.addProperty("auth_timeout_seconds", 120);

                try (FileWriter writer = new FileWriter(configFile)) {
                    new Gson().toJson(defaultConfig, writer);
                }
            }

            // 读取配置
            try (FileReader reader = new FileReader(configFile)) {
                // An empty file makes Gson return null here, so the has calls throw and the catch
                // leaves configValid false.
                JsonObject config = new Gson().fromJson(reader, JsonObject.class);

                // 缺失的键保留默认值
                AUTH_SERVER_URL = config.has("auth_server_url") ?
                        config.get("auth_server_url").getAsString() : AUTH_SERVER_URL;

                WHITELIST_CHECK_URL = config.has("whitelist_check_url") ?
                        config.get("whitelist_check_url").getAsString() : WHITELIST_CHECK_URL;

                SERVER_AUTH_KEY = config.has("server_key") ?
                        config.get("server_key").getAsString() : SERVER_AUTH_KEY;

                // Seconds are converted to milliseconds, so 30 becomes 30000; a non-numeric value
                // throws into the catch.
                AUTH_TIMEOUT = config.has("auth_timeout_seconds") ?
                        config.get("auth_timeout_seconds").getAsLong() * 1000 : AUTH_TIMEOUT;
                configValid = true;
            }
        } catch (Exception e) {
            // Fields assigned before the failing key keep their loaded values, and the rest keep
            // the defaults.
            System.err.println("[TJAuth] 配置加载失败，使用默认值: " + e.getMessage());
            configValid = false; // 标记配置为无效
        }
    }
}
