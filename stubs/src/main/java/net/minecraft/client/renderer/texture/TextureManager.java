// Stand-in for Minecraft 1.8.9's texture manager: it keeps each texture under its location, so a
// player's skin or cape can be looked up and measured. Binding does nothing without OpenGL.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, ITextureObject> textures = new HashMap<ResourceLocation, ITextureObject>();
    private int dynamicCount = 0;

    public void func_110577_a(ResourceLocation location) {
    }

    public boolean func_110579_a(ResourceLocation location, ITextureObject texture) {
        texture.load();
        textures.put(location, texture);
        return true;
    }

    /** Registers the texture under a new location of its own, made from the name. */
    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        ResourceLocation location = new ResourceLocation("dynamic", name + "#" + (++dynamicCount));
        func_110579_a(location, texture);
        return location;
    }

    public ITextureObject func_110581_b(ResourceLocation location) {
        return textures.get(location);
    }
}
