/*
 * Holds the four channel identifiers, all in the tjauth namespace, that client and server register
 * receivers on and send packets through during login and authentication.
 */
package com.valmerex.tjauth.network;

import net.minecraft.class_2960;

public class AuthPacket {
    public static final class_2960 AUTH_PACKET_ID =
            new class_2960("tjauth", "auth");
    public static final class_2960 AUTH_RESULT_PACKET_ID =
            new class_2960("tjauth", "auth_result");
    public static final class_2960 PUBLIC_KEY_REQUEST_ID =
            new class_2960("tjauth", "public_key");
    public static final class_2960 REQUEST_AUTH =
            new class_2960("tjauth", "request_preauth");
}
