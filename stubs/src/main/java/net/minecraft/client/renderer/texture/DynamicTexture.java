// Stand-in for Minecraft 1.8.9's DynamicTexture: ARGB pixels in memory. There is no OpenGL, so
// uploading does nothing and the texture has no GL id.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

public class DynamicTexture implements ITextureObject {
    private final int width;
    private final int height;
    private final int[] pixels;

    public DynamicTexture(BufferedImage image) {
        this(image.getWidth(), image.getHeight());
        image.getRGB(0, 0, width, height, pixels, 0, width);
    }

    public DynamicTexture(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int[] func_110565_c() {
        return pixels;
    }

    public void func_110564_a() {
    }

    public int func_110552_b() {
        return -1;
    }

    @Override
    public void load() {
    }

    @Override
    public String size() {
        return width + "x" + height;
    }
}
