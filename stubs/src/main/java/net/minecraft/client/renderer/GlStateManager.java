// Stand-in for Minecraft 1.8.9's GL state: there is no OpenGL here, so each call does nothing.
package net.minecraft.client.renderer;

public class GlStateManager {
    public static void func_179098_w() {
    }

    public static void func_179147_l() {
    }

    public static void func_179120_a(int srcFactor, int dstFactor, int srcFactorAlpha, int dstFactorAlpha) {
    }

    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }
}
