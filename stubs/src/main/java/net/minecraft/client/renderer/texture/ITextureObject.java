// Stand-in for Minecraft 1.8.9's texture type: what the texture manager holds. Without OpenGL a
// texture only loads its pixels and tells its size.
package net.minecraft.client.renderer.texture;

public interface ITextureObject {
    void load();

    /** The pixel size as WIDTHxHEIGHT, or null while nothing is loaded. */
    String size();
}
