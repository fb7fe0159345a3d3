/*
 * Applies capes from image files to tab-list players and checks how they are cut into frames,
 * timed and copied into the texture. applyCape adds a FILE override with an empty skin value and
 * cape overriding on, ticks until the player has a cape location, and checks that it is the
 * location of the AnimatedCape the manager now holds for that player. Each test uses a player of
 * its own, so the capes never replace one another.
 */
package com.velnotra.skinoverrides.manager;

import static com.velnotra.skinoverrides.TestGame.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.renderer.texture.DynamicTexture;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Capes from files, each applied through applyOverrides on a tab-list player. */
public class AnimatedCapeManagerTest {
    private static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startGame() throws Exception {
        start(folder.getRoot(), "Steve", "Strip", "Gif", "Square");
    }

    private static AnimatedCapeManager.AnimatedCape applyCape(String player, File capeFile) throws Exception {
        SkinOverrideManager.addOverride(player, "FILE", "", "default", true, capeFile.getPath());
        tickUntil(() -> player(player).func_178861_h() != null);
        AnimatedCapeManager.AnimatedCape cape = AnimatedCapeManager.getAnimatedCape(player);
        assertEquals(cape.location, player(player).func_178861_h());
        return cape;
    }

    /** A laid-out cape frame of one colour: its front and back drawn, the rest transparent. */
    private static BufferedImage capeFrame(int argb) {
        // The colour fills the top-left 22x17 block of a transparent 64x32 image.
        BufferedImage frame = image(64, 32, 0);
        frame.getGraphics().drawImage(image(22, 17, argb), 0, 0, null);
        return frame;
    }

    @Test
    public void aVerticalStripGivesFramesOf50msThatTickCopiesIntoTheTexture() throws Exception {
        // Three 64x32 frames stacked top to bottom, each in its own colour.
        BufferedImage strip = new BufferedImage(64, 96, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 3; i++) {
            strip.getGraphics().drawImage(capeFrame(COLORS[i]), 0, 32 * i, null);
        }
        AnimatedCapeManager.AnimatedCape cape = applyCape("Strip", png(folder.newFile("strip.png"), strip));
        assertEquals(3, cape.frames.size());
        // A strip carries no timing, so each of its frames gets 50 ms, and the texture keeps the
        // size of one frame, 64x32.
        assertEquals(Arrays.asList(50, 50, 50), cape.frameDelays);
        assertEquals("64x32", size(cape.location));

        // The pixel array is taken once, so the test expects that same array to be overwritten as
        // frames change.
        int[] pixels = ((DynamicTexture) mc.func_110434_K().func_110581_b(cape.location)).func_110565_c();
        for (int i = 0; i < 3; i++) {
            // Waits for the frame after the current one and checks pixel (1, 1), inside the
            // coloured block, against that frame's colour; three rounds visit every frame and wrap
            // around.
            int frame = (cape.currentFrame + 1) % 3;
            tickUntil(() -> cape.currentFrame == frame);
            assertEquals(COLORS[frame], pixels[1 + 64]);
        }
    }

    @Test
    public void aGifKeepsItsFramesAndDelays() throws Exception {
        File gif = folder.newFile("cape.gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream out = ImageIO.createImageOutputStream(gif);
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        // GIF delays are in hundredths of a second: 7 is expected as 70 ms, and a delay of 0 as 50
        // ms.
        int[] delays = {7, 0};
        for (int i = 0; i < delays.length; i++) {
            BufferedImage frame = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            frame.getGraphics().drawImage(image(64, 32, COLORS[i]), 0, 0, null);
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", String.valueOf(delays[i]));
            metadata.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(frame, null, metadata), null);
        }
        writer.endWriteSequence();
        out.close();

        AnimatedCapeManager.AnimatedCape cape = applyCape("Gif", gif);
        assertEquals(2, cape.frames.size());
        assertEquals(Arrays.asList(70, 50), cape.frameDelays);
    }

    @Test
    public void anImageThatIsNot2To1IsLaidOutAsA64x32Cape() throws Exception {
        // 40x30 is not 2:1, so the image is put into a 64x32 texture: pixels (5, 5) and (15, 5)
        // carry its colour, while (40, 20) stays transparent.
        AnimatedCapeManager.AnimatedCape cape = applyCape("Square", png(folder.newFile("square.png"), image(40, 30, COLORS[2])));
        assertEquals(1, cape.frames.size());
        assertEquals("64x32", size(cape.location));
        int[] pixels = ((DynamicTexture) mc.func_110434_K().func_110581_b(cape.location)).func_110565_c();
        assertEquals(COLORS[2], pixels[5 + 5 * 64]);
        assertEquals(COLORS[2], pixels[15 + 5 * 64]);
        assertEquals(0, pixels[40 + 20 * 64]);
    }
}
