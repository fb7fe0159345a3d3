// Stand-in for the 3D skin layers mod's cache of player layers: asked to refresh a player, it
// prints whose layers it refreshed.
package dev.tr7zw.skinlayers;

import net.minecraft.client.network.NetworkPlayerInfo;

public class SkinUtil {
    public static void clearPlayerCache(NetworkPlayerInfo info) {
        System.out.println("[3D skin layers] refreshed the layers of " + info.func_178845_a().getName());
    }
}
