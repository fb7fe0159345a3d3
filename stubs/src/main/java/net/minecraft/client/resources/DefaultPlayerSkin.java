// Stand-in for Minecraft 1.8.9's default skins: every player without a skin gets the same one.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.util.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("minecraft", "textures/entity/steve.png");

    public static ResourceLocation func_177334_a(UUID playerId) {
        return DEFAULT_SKIN;
    }
}
