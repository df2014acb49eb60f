/*
 * Logs a startup line and, each time Fabric's command registration callback fires, has
 * ReloadOpsCommand register its commands on the dispatcher it is given.
 */
package com.valmerex.tjauth;

import com.valmerex.tjauth.command.ReloadOpsCommand;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class TJAuthMod implements ModInitializer {

    @Override
    public void onInitialize() {
        System.out.println("[TJAuth] Main entrypoint loaded.");
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            ReloadOpsCommand.register(dispatcher);
        });
    }
}
