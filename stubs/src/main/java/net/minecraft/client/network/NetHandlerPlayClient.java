// Stand-in for Minecraft 1.8.9's connection to a server: only its tab list.
package net.minecraft.client.network;

import java.util.Collection;

public class NetHandlerPlayClient {
    private final Collection<NetworkPlayerInfo> playerInfos;

    public NetHandlerPlayClient(Collection<NetworkPlayerInfo> playerInfos) {
        this.playerInfos = playerInfos;
    }

    public Collection<NetworkPlayerInfo> func_175106_d() {
        return playerInfos;
    }
}
