/*
 * Turns a still image or a GIF stream into cape frames with per-frame delays, uploads the first
 * frame to a texture and keeps the result in a static map keyed by lowercase player name.
 * createAnimatedCapeFromImage and createAnimatedCapeFromGif cut vertical strips into frames and
 * pass each through formatCapeFrame. setupCapeTexture then builds the AnimatedCape and defers
 * texture creation, registration and map insertion to a Runnable handed to func_152344_a. tick
 * calls update on each stored cape, which reads the next frame's pixels and hands the upload to
 * another such Runnable.
 */
package com.velnotra.skinoverrides.manager;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;
import org.w3c.dom.Node;

public class AnimatedCapeManager {

    /**
     * Frames and frameDelays match by index; width and height come from the first frame and are
     * used to read every frame. texture stays null until the deferred setup Runnable runs, and
     * update does nothing while it is null.
     */
    public static class AnimatedCape {
        public List<BufferedImage> frames = new ArrayList<>();
        public List<Integer> frameDelays = new ArrayList<>();
        public DynamicTexture texture;
        public ResourceLocation location;
        public int currentFrame = 0;
        public long lastFrameTime = System.currentTimeMillis();
        public int width;
        public int height;

        public void update() {
            try {
                // A one-frame cape never advances, so still capes skip all work here.
                if (frames == null || frames.size() <= 1 || texture == null) return;
                
                long now = System.currentTimeMillis();
                // The delay belongs to the frame being shown: with delays [100, 50], frame 0 stays
                // at least 100 ms before frame 1 appears. Missing or non-positive entries fall
                // back to 50 ms.
                int delay = (frameDelays != null && currentFrame < frameDelays.size()) ? frameDelays.get(currentFrame) : 50;
                if (delay <= 0) delay = 50;
                
                // Frames change at most once per call, so the visible rate is also bounded by how
                // often tick runs; lastFrameTime is set to now rather than advanced by delay, so
                // late calls do not catch up.
                if (now - lastFrameTime >= delay) {
                    lastFrameTime = now;
                    currentFrame = (currentFrame + 1) % frames.size();
                    BufferedImage frame = frames.get(currentFrame);
                    if (frame != null) {
                        final int w = width;
                        final int h = height;
                        // Reading into a fresh array here gives the Runnable a fixed snapshot of
                        // this frame, even if currentFrame moves on before it runs.
                        final int[] framePixels = new int[w * h];
                        frame.getRGB(0, 0, w, h, framePixels, 0, w);
                        
                        Minecraft.func_71410_x().func_152344_a(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] pixels = texture.func_110565_c();
                                    // The copy is made only when the texture's array holds at
                                    // least w*h ints; otherwise this frame is skipped without
                                    // error.
                                    if (pixels != null && pixels.length >= w * h) {
                                        System.arraycopy(framePixels, 0, pixels, 0, w * h);
                                        texture.func_110564_a();
                                        
                                        // Force nearest filtering on each frame upload to avoid blur
                                        int glTexId = texture.func_110552_b();
                                        if (glTexId > 0) {
                                            GL11.glBindTexture(GL11.GL_TEXTURE_2D, glTexId);
                                            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                                            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                                        }
                                    }
                                } catch (Throwable ignored) {}
                            }
                        });
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * ConcurrentHashMap lets the setup Runnable insert entries while tick iterates the values
     * without a ConcurrentModificationException.
     */
    private static final Map<String, AnimatedCape> animatedCapes = new ConcurrentHashMap<>();

    /**
     * update catches its own Throwables, so one failing cape does not stop the rest from
     * advancing.
     */
    public static void tick() {
        if (animatedCapes.isEmpty()) return;
        for (AnimatedCape cape : animatedCapes.values()) {
            if (cape != null) cape.update();
        }
    }

    /**
     * Null until setupCapeTexture's Runnable has inserted the cape, not merely when the create
     * method returns.
     */
    public static AnimatedCape getAnimatedCape(String playerName) {
        if (playerName == null) return null;
        return animatedCapes.get(playerName.toLowerCase());
    }

    public static void removeAnimatedCape(String playerName) {
        if (playerName == null) return;
        animatedCapes.remove(playerName.toLowerCase());
    }

    public static AnimatedCape createAnimatedCapeFromImage(final SkinOverrideManager.OverrideData data, BufferedImage image) {
        if (image == null || data == null) return null;
        try {
            int w = image.getWidth();
            int h = image.getHeight();
            // Frames are taken to be half as tall as wide: a 64x160 image gives frameH 32, and 160
            // is a multiple of 32, so it yields five 64x32 frames at 50 ms each.
            int frameH = w / 2;
            
            List<BufferedImage> frames = new ArrayList<>();
            List<Integer> delays = new ArrayList<>();
            
            if (frameH > 0 && h > frameH && h % frameH == 0) {
                // It's an animated vertical strip cape (frames half as tall as wide, stacked vertically)
                int count = h / frameH;
                for (int i = 0; i < count; i++) {
                    if ((i + 1) * frameH <= h) {
                        BufferedImage sub = image.getSubimage(0, i * frameH, w, frameH);
                        frames.add(formatCapeFrame(sub));
                        delays.add(50); // 50ms delay for vertical strips by default
                    }
                }
            } else {
                // Any other shape, including a plain 64x32 image where h equals frameH, becomes
                // one frame; its 1000 ms delay never matters because update does not advance
                // one-frame capes.
                frames.add(formatCapeFrame(image));
                delays.add(1000);
            }
            
            if (frames.isEmpty()) return null;
            
            // The texture size comes from the first formatted frame and is applied to all frames.
            final int targetW = frames.get(0).getWidth();
            final int targetH = frames.get(0).getHeight();
            
            return setupCapeTexture(data, targetW, targetH, frames, delays);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static AnimatedCape createAnimatedCapeFromGif(final SkinOverrideManager.OverrideData data, InputStream is) {
        if (data == null || is == null) return null;
        ImageReader reader = null;
        ImageInputStream iis = null;
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            // next() throws when no GIF reader is installed; the outer catch turns that into a
            // null result.
            reader = readers.next();
            iis = ImageIO.createImageInputStream(is);
            reader.setInput(iis, false);
            
            // Passing true makes the reader scan the whole stream to count frames.
            int count = reader.getNumImages(true);
            List<BufferedImage> rawFrames = new ArrayList<>();
            List<Integer> rawDelays = new ArrayList<>();
            
            // The canvas defaults to 64x32 and is otherwise sized from frame 0; later frames are
            // clipped to it, not resized.
            int canvasWidth = 64;
            int canvasHeight = 32;
            if (count > 0) {
                BufferedImage first = reader.read(0);
                if (first != null) {
                    canvasWidth = first.getWidth();
                    canvasHeight = first.getHeight();
                }
            }
            
            BufferedImage masterCanvas = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D gMaster = masterCanvas.createGraphics();
            
            for (int i = 0; i < count; i++) {
                try {
                    BufferedImage frame = reader.read(i);
                    if (frame != null) {
                        Point pos = getGifFramePosition(reader, i);
                        // Each frame is drawn over the accumulated canvas at its ImageDescriptor
                        // offset and the whole canvas is copied, so partial frames become full
                        // images. A frame that fails to read is skipped together with its delay,
                        // keeping rawFrames and rawDelays aligned.
                        gMaster.drawImage(frame, pos.x, pos.y, null);
                        BufferedImage frameCopy = new BufferedImage(canvasWidth, canvasHeight, BufferedImage.TYPE_INT_ARGB);
                        Graphics2D gCopy = frameCopy.createGraphics();
                        gCopy.drawImage(masterCanvas, 0, 0, null);
                        gCopy.dispose();
                        rawFrames.add(frameCopy);
                        rawDelays.add(getGifFrameDelay(reader, i));
                    }
                } catch (Throwable ignored) {}
            }
            gMaster.dispose();
            
            if (rawFrames.isEmpty()) return null;
            
            // Slice vertical strip frames into sub-frames
            List<BufferedImage> finalFrames = new ArrayList<>();
            List<Integer> finalDelays = new ArrayList<>();
            for (int i = 0; i < rawFrames.size(); i++) {
                BufferedImage img = rawFrames.get(i);
                if (img != null) {
                    int w = img.getWidth();
                    int h = img.getHeight();
                    int frameH = w / 2;
                    // Each composed frame is checked again for a vertical strip: a strip becomes
                    // 50 ms sub-frames and its GIF delay is dropped, while a non-strip frame keeps
                    // its own delay.
                    if (frameH > 0 && h > frameH && h % frameH == 0) {
                        int numSub = h / frameH;
                        for (int s = 0; s < numSub; s++) {
                            if ((s + 1) * frameH <= h) {
                                BufferedImage sub = img.getSubimage(0, s * frameH, w, frameH);
                                finalFrames.add(formatCapeFrame(sub));
                                finalDelays.add(50); // 50ms delay for sub-frames
                            }
                        }
                    } else {
                        finalFrames.add(formatCapeFrame(img));
                        finalDelays.add(rawDelays.get(i));
                    }
                }
            }
            
            if (finalFrames.isEmpty()) return null;
            
            final int targetW = finalFrames.get(0).getWidth();
            final int targetH = finalFrames.get(0).getHeight();
            
            return setupCapeTexture(data, targetW, targetH, finalFrames, finalDelays);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            // Reader and image stream are released on every path, including the null returns
            // inside the try.
            try { if (reader != null) reader.dispose(); } catch (Throwable ignored) {}
            try { if (iis != null) iis.close(); } catch (Throwable ignored) {}
        }
    }

    /**
     * Reads imageLeftPosition and imageTopPosition from the ImageDescriptor node of the frame's
     * native metadata tree; a missing node, attribute or unparsable value leaves that coordinate
     * at 0.
     */
    private static Point getGifFramePosition(ImageReader reader, int frameIndex) {
        int left = 0;
        int top = 0;
        try {
            IIOMetadata metadata = reader.getImageMetadata(frameIndex);
            if (metadata != null) {
                String formatName = metadata.getNativeMetadataFormatName();
                Node root = metadata.getAsTree(formatName);
                if (root != null && root.getChildNodes() != null) {
                    for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                        Node node = root.getChildNodes().item(i);
                        if ("ImageDescriptor".equalsIgnoreCase(node.getNodeName())) {
                            if (node.getAttributes() != null) {
                                for (int j = 0; j < node.getAttributes().getLength(); j++) {
                                    Node attr = node.getAttributes().item(j);
                                    if ("imageLeftPosition".equalsIgnoreCase(attr.getNodeName())) {
                                        left = Integer.parseInt(attr.getNodeValue());
                                    } else if ("imageTopPosition".equalsIgnoreCase(attr.getNodeName())) {
                                        top = Integer.parseInt(attr.getNodeValue());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return new Point(left, top);
    }

    /**
     * delayTime counts hundredths of a second, so 7 becomes 70 ms. Values of 1 or 0 give 10 or 0
     * ms, which fail the > 10 test and become 50 ms, as does a frame with no
     * GraphicControlExtension or any read failure.
     */
    private static int getGifFrameDelay(ImageReader reader, int frameIndex) {
        try {
            IIOMetadata metadata = reader.getImageMetadata(frameIndex);
            if (metadata != null) {
                String formatName = metadata.getNativeMetadataFormatName();
                Node root = metadata.getAsTree(formatName);
                if (root != null && root.getChildNodes() != null) {
                    for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                        Node node = root.getChildNodes().item(i);
                        if ("GraphicControlExtension".equalsIgnoreCase(node.getNodeName())) {
                            if (node.getAttributes() != null) {
                                for (int j = 0; j < node.getAttributes().getLength(); j++) {
                                    Node attr = node.getAttributes().item(j);
                                    if ("delayTime".equalsIgnoreCase(attr.getNodeName())) {
                                        int delay10ms = Integer.parseInt(attr.getNodeValue());
                                        int delayMs = delay10ms * 10;
                                        return delayMs > 10 ? delayMs : 50;
                                    }
                                }
                            }
                        }
                    }
                    return 50;
                }
            }
        } catch (Throwable ignored) {}
        return 50;
    }

    public static BufferedImage formatCapeFrame(BufferedImage frame) {
        if (frame == null) return null;
        try {
            int w = frame.getWidth();
            int h = frame.getHeight();
            
            // A 2:1 image is kept as-is when its pixel at 60% width and 70% height is nearly
            // transparent; for 64x32 that is pixel (38, 22), and alpha 10 or below keeps the image
            // unchanged.
            if (w == h * 2) {
                boolean isOfficialCape = true;
                int testX = (int)(w * 0.6);
                int testY = (int)(h * 0.7);
                if (testX < w && testY < h) {
                    int alpha = (frame.getRGB(testX, testY) >> 24) & 0xFF;
                    if (alpha > 10) {
                        isOfficialCape = false;
                    }
                }
                if (isOfficialCape) {
                    return frame;
                }
            }
            
            // The whole source is stretched into two 10x16 panels at x 1–11 and 12–22. Its
            // leftmost and rightmost tenth of columns fill the one-pixel columns at x 0 and 11,
            // and its top and bottom tenth of rows fill row 0 over x 1–11 and 11–21. The rest of
            // the 64x32 image stays transparent; Math.max keeps at least one source column or row,
            // so an 8-wide image still samples one column.
            BufferedImage formatted = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = formatted.createGraphics();
            g.drawImage(frame, 1, 1, 11, 17, 0, 0, w, h, null);
            g.drawImage(frame, 12, 1, 22, 17, 0, 0, w, h, null);
            g.drawImage(frame, 0, 1, 1, 17, 0, 0, Math.max(1, w/10), h, null);
            g.drawImage(frame, 11, 1, 12, 17, Math.max(0, w - w/10), 0, w, h, null);
            g.drawImage(frame, 1, 0, 11, 1, 0, 0, w, Math.max(1, h/10), null);
            g.drawImage(frame, 11, 0, 21, 1, 0, Math.max(0, h - h/10), w, h, null);
            g.dispose();
            return formatted;
        } catch (Throwable t) {
            t.printStackTrace();
            // On failure the unformatted frame is returned, so the caller still gets an image,
            // possibly of another size.
            return frame;
        }
    }

    /**
     * Returns the cape at once with texture and location null. The Runnable creates the w x h
     * texture, registers it under skinoverrides/capes_anim/ plus the lowercase name, uploads frame
     * 0 with nearest filtering, and only then sets data.loadedCape, data.loaded and the map entry.
     * The cape therefore reaches tick and getAnimatedCape only after its first frame is on the
     * texture; a failure anywhere in the Runnable leaves it unregistered.
     */
    private static AnimatedCape setupCapeTexture(final SkinOverrideManager.OverrideData data, final int w, final int h,
                                                 final List<BufferedImage> frames, final List<Integer> delays) {
        final AnimatedCape cape = new AnimatedCape();
        cape.frames = frames;
        cape.frameDelays = delays;
        cape.width = w;
        cape.height = h;
        // Frame 0's delay is counted from this moment, not from when the texture is uploaded.
        cape.lastFrameTime = System.currentTimeMillis();
        
        Minecraft.func_71410_x().func_152344_a(new Runnable() {
            @Override
            public void run() {
                try {
                    cape.texture = new DynamicTexture(w, h);
                    cape.location = Minecraft.func_71410_x().func_110434_K().func_110578_a("skinoverrides/capes_anim/" + data.playerName.toLowerCase(), cape.texture);
                    
                    BufferedImage first = frames.get(0);
                    int[] pixels = cape.texture.func_110565_c();
                    first.getRGB(0, 0, w, h, pixels, 0, w);
                    cape.texture.func_110564_a();
                    
                    int glTexId = cape.texture.func_110552_b();
                    if (glTexId > 0) {
                        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glTexId);
                        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                    }
                    
                    data.loadedCape = cape.location;
                    data.loaded = true;
                    // put replaces any earlier cape stored for the same lowercase name.
                    animatedCapes.put(data.playerName.toLowerCase(), cape);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        return cape;
    }
}
