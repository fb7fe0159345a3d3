package com.velnotra.skinoverrides;

import static org.junit.Assert.assertTrue;

import com.velnotra.skinoverrides.gui.GuiSkinOverrides;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.Loader;

import org.lwjgl.input.Keyboard;

/**
 * Starts the stand-in game with the mod loaded, as the game's start does, and drives it. Each test
 * class runs in a JVM of its own and starts one game.
 */
public class TestGame {
    public static Minecraft mc;

    /** Mojang's profile servers are pointed at a port of this machine where nothing listens. */
    public static void start(File gameDir, String player, String... others) throws Exception {
        System.setProperty("skinoverrides.apiUrl", "http://127.0.0.1:1");
        System.setProperty("skinoverrides.sessionUrl", "http://127.0.0.1:1");
        mc = new Minecraft(player, Arrays.asList(others));
        Loader.load(SkinOverridesMod.class.getName(), new File(gameDir, "config"));
    }

    /** Ticks the game until the condition holds, for ten seconds at most. */
    public static void tickUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            mc.runTick();
        }
    }

    public static NetworkPlayerInfo player(String name) {
        for (NetworkPlayerInfo info : mc.func_147114_u().func_175106_d()) {
            if (info.func_178845_a().getName().equals(name)) return info;
        }
        throw new AssertionError("no player " + name);
    }

    /** The size of the texture registered under the location, or null. */
    public static String size(ResourceLocation location) {
        ITextureObject texture = mc.func_110434_K().func_110581_b(location);
        return texture == null ? null : texture.size();
    }

    public static GuiSkinOverrides openWardrobe() throws IOException {
        mc.func_147108_a(null);
        mc.pressKey((char) 0, Keyboard.KEY_O);
        return (GuiSkinOverrides) mc.field_71462_r;
    }

    /** Draws the open screen and returns what it wrote, a line "X,Y TEXT" for each string. */
    public static String draw() {
        mc.field_71466_p.drawn.clear();
        mc.field_71462_r.func_73863_a(0, 0, 0.0F);
        StringBuilder text = new StringBuilder();
        for (String line : mc.field_71466_p.drawn) {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    public static void click(int x, int y) throws IOException {
        mc.field_71462_r.deliverClick(x, y);
    }

    public static void type(String text) throws IOException {
        for (char c : text.toCharArray()) {
            mc.field_71462_r.deliverKey(c, 0);
        }
    }

    public static BufferedImage image(int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, argb);
            }
        }
        return image;
    }

    public static File png(File file, BufferedImage image) throws IOException {
        ImageIO.write(image, "png", file);
        return file;
    }
}
