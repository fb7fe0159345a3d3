package com.velnotra.skinoverrides.util;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.lang.reflect.Method;

import net.minecraft.client.network.NetworkPlayerInfo;

public class SkinCompatUtil {
    /**
     * Null means not yet probed. After the first call the result, including false, is cached.
     */
    private static Boolean is3dSkinLayersLoaded = null;

    public static boolean is3dSkinLayersInstalled() {
        if (is3dSkinLayersLoaded == null) {
            try {
                Class.forName("dev.tr7zw.skinlayers.SkinLayersMod");
                is3dSkinLayersLoaded = true;
            } catch (Throwable t) {
                try {
                    Class.forName("dev.tr7zw.3dskinlayers.SkinLayersMod");
                    is3dSkinLayersLoaded = true;
                } catch (Throwable t2) {
                    is3dSkinLayersLoaded = false;
                }
            }
        }
        return is3dSkinLayersLoaded;
    }

    /**
     * Attempts to clear the skin layers cache via reflection, if present.
     */
    public static void refresh3dSkinLayers(NetworkPlayerInfo info) {
        if (info == null || !is3dSkinLayersInstalled()) return;

        try {
            Class<?> skinUtilClass = null;
            try {
                skinUtilClass = Class.forName("dev.tr7zw.skinlayers.SkinUtil");
            } catch (Throwable ignored) {
                try {
                    skinUtilClass = Class.forName("dev.tr7zw.skinlayers.accessor.PlayerCache");
                } catch (Throwable ignored2) {}
            }

            if (skinUtilClass != null) {
                // Try reflection on various potential clear / refresh methods
                Method[] methods = skinUtilClass.getDeclaredMethods();
                // Every matching method is invoked, with a null receiver. A non-static match
                // throws, and the outer catch then abandons the remaining methods.
                for (Method m : methods) {
                    if (m.getName().toLowerCase().contains("clear") || m.getName().toLowerCase().contains("refresh") || m.getName().toLowerCase().contains("reset")) {
                        m.setAccessible(true);
                        // invoke static if zero arguments
                        if (m.getParameterTypes().length == 0) {
                            m.invoke(null);
                        } else if (m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isAssignableFrom(NetworkPlayerInfo.class)) {
                            m.invoke(null, info);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Reflection failures are ignored
        }
    }

    /**
     * Copies the skin image into a new 64x64 ARGB image.
     * If the source image is a legacy 64x32 skin, each face of the right leg and right arm is mirrored onto the same face of the left limb areas.
     * It also explicitly sets the required transparent/opaque areas in the ARGB alpha channel.
     */
    public static BufferedImage processSkinTransparency(BufferedImage img) {
        if (img == null) return null;
        int height = img.getHeight();

        // Output is always 64x64 and starts fully transparent. A larger source is clipped, and a
        // 64x32 source leaves rows 32 to 63 empty until mirrored.
        BufferedImage newImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics g = newImage.getGraphics();
        g.drawImage(img, 0, 0, null);

        // Only a height of exactly 32 triggers mirroring. 64x64 skins are copied unchanged.
        if (height == 32) {
            // Mirror right leg (0,16 -> 16,32) onto left leg (16,48), and right arm (40,16 -> 56,32)
            // onto left arm (32,48), face by face: top, bottom, outer side onto the outer side,
            // front, inner side onto the inner side, back
            for (int[] limb : new int[][] {{0, 16}, {40, 32}}) {
                int sx = limb[0];
                int dx = limb[1];
                copyArea(g, img, sx + 4, 16, sx + 8, 20, dx + 4, 48, true);
                copyArea(g, img, sx + 8, 16, sx + 12, 20, dx + 8, 48, true);
                copyArea(g, img, sx, 20, sx + 4, 32, dx + 8, 52, true);
                copyArea(g, img, sx + 4, 20, sx + 8, 32, dx + 4, 52, true);
                copyArea(g, img, sx + 8, 20, sx + 12, 32, dx, 52, true);
                copyArea(g, img, sx + 12, 20, sx + 16, 32, dx + 12, 52, true);
            }
        }
        g.dispose();

        // Now set the alpha channel per region
        int width = newImage.getWidth();
        // TYPE_INT_ARGB is backed by a DataBufferInt, so edits to this array change newImage
        // directly. Pixel (x, y) is at x + y * 64.
        int[] data = ((DataBufferInt) newImage.getRaster().getDataBuffer()).getData();

        // Opaque regions (x1, y1, x2, y2)
        // 0,0 to 32,16 (Head)
        setAreaOpaque(data, width, 0, 0, 32, 16);
        // 0,16 to 64,32 (Right leg, body, right arm)
        setAreaOpaque(data, width, 0, 16, 64, 32);
        // 16,48 to 48,64 (Left leg, left arm)
        setAreaOpaque(data, width, 16, 48, 48, 64);

        // Clear pixels with alpha below 128 in these regions
        // 32,0 to 64,16 (Head overlay)
        setAreaTransparent(data, width, 32, 0, 64, 16);
        // 0,32 to 16,48 (Right leg overlay)
        setAreaTransparent(data, width, 0, 32, 16, 48);
        // 48,32 to 64,48
        setAreaTransparent(data, width, 48, 32, 64, 48);
        // 48,48 to 64,64 (Left arm overlay)
        setAreaTransparent(data, width, 48, 48, 64, 64);
        // 0,48 to 16,64 (Left leg overlay)
        setAreaTransparent(data, width, 0, 48, 16, 64);
        // 32,48 to 48,64
        setAreaTransparent(data, width, 32, 48, 48, 64);

        return newImage;
    }

    private static void copyArea(Graphics g, BufferedImage img, int x1, int y1, int x2, int y2, int dx, int dy, boolean flipHorizontal) {
        int w = x2 - x1;
        int h = y2 - y1;
        if (flipHorizontal) {
            // Swapping the destination x corners flips the copy. For the leg's front, source x 4..8
            // is drawn to x 24..20.
            g.drawImage(img, dx + w, dy, dx, dy + h, x1, y1, x2, y2, null);
        } else {
            g.drawImage(img, dx, dy, dx + w, dy + h, x1, y1, x2, y2, null);
        }
    }

    private static void setAreaOpaque(int[] pixels, int width, int x1, int y1, int x2, int y2) {
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                int idx = x + y * width;
                if (idx >= 0 && idx < pixels.length) {
                    pixels[idx] = pixels[idx] | 0xFF000000;
                }
            }
        }
    }

    private static void setAreaTransparent(int[] pixels, int width, int x1, int y1, int x2, int y2) {
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                int idx = x + y * width;
                if (idx >= 0 && idx < pixels.length) {
                    int p = pixels[idx];
                    int alpha = (p >> 24) & 0xFF;
                    if (alpha < 128) {
                        pixels[idx] = 0;
                    }
                }
            }
        }
    }
}
