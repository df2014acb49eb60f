// Stand-in for Fabric API's ClientLoginConnectionEvents: the stand-in client starts a login.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_635;

/**
 * Holds only INIT; Fabric API also has QUERY_START and DISCONNECT.
 */
public final class ClientLoginConnectionEvents {
    public static final Event<Init> INIT = EventFactory.createArrayBacked(Init.class,
            listeners -> (handler, client) -> {
                for (Init listener : listeners) listener.onLoginStart(handler, client);
            });

    private ClientLoginConnectionEvents() {
    }

    @FunctionalInterface
    public interface Init {
        void onLoginStart(class_635 handler, class_310 client);
    }
}
