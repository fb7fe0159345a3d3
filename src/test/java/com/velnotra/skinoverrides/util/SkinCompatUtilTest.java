package com.velnotra.skinoverrides.util;

import static com.velnotra.skinoverrides.TestGame.image;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class SkinCompatUtilTest {
    @Test
    public void aLegacySkinBecomes64x64WithItsRightLimbsMirroredOntoTheLeft() {
        BufferedImage legacy = image(64, 32, 0x40FFFFFF);
        legacy.setRGB(4, 20, 0xFFFF0000);
        legacy.setRGB(0, 20, 0xFF0000FF);
        legacy.setRGB(44, 20, 0xFF00FF00);
        legacy.setRGB(40, 8, 0xC0123456);

        BufferedImage skin = SkinCompatUtil.processSkinTransparency(legacy);
        assertEquals(64, skin.getWidth());
        assertEquals(64, skin.getHeight());
        // Left leg at (16, 48) and left arm at (32, 48), each face flipped horizontally in place:
        // the fronts stay in front and the leg's outer side stays outside.
        assertEquals(0xFFFF0000, skin.getRGB(23, 52));
        assertEquals(0xFF0000FF, skin.getRGB(27, 52));
        assertEquals(0xFF00FF00, skin.getRGB(39, 52));
        // Opaque regions lose their transparency; overlay regions drop pixels under half alpha.
        assertEquals(0xFFFFFFFF, skin.getRGB(0, 0));
        assertEquals(0xFFFFFFFF, skin.getRGB(20, 20));
        assertEquals(0, skin.getRGB(33, 1));
        assertEquals(0xC0, skin.getRGB(40, 8) >>> 24);
        assertEquals(0, skin.getRGB(4, 40));
        assertEquals(0, skin.getRGB(4, 56));
    }

    @Test
    public void aModernSkinKeepsItsLeftLimbs() {
        BufferedImage modern = image(64, 64, 0xFF000000);
        modern.setRGB(0, 20, 0xFFFF0000);
        modern.setRGB(20, 52, 0xFF00FF00);

        BufferedImage skin = SkinCompatUtil.processSkinTransparency(modern);
        assertEquals(0xFF000000, skin.getRGB(31, 52));
        assertEquals(0xFF00FF00, skin.getRGB(20, 52));
    }
}
