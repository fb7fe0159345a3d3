// Stand-in for Minecraft 1.8.9's tab-list entry. The mod reads and writes its private fields by
// reflection, so they carry the game's SRG names, with the skin declared before the cape.
package net.minecraft.client.network;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.util.ResourceLocation;

public class NetworkPlayerInfo {
    private final GameProfile field_178867_a;
    private boolean field_178864_d;
    private ResourceLocation field_178865_e;
    private ResourceLocation field_178862_f;
    private String field_178863_g;

    public NetworkPlayerInfo(GameProfile profile) {
        this.field_178867_a = profile;
    }

    public GameProfile func_178845_a() {
        return field_178867_a;
    }

    /** The skin, or the default skin for the player's UUID while none is set. */
    public ResourceLocation func_178837_g() {
        return field_178865_e != null ? field_178865_e : DefaultPlayerSkin.func_177334_a(field_178867_a.getId());
    }

    public ResourceLocation func_178861_h() {
        return field_178862_f;
    }

    /** The skin model, "default" while none is set. */
    public String func_178851_f() {
        return field_178863_g != null ? field_178863_g : "default";
    }
}
