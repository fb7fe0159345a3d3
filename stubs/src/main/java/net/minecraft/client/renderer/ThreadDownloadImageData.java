// Stand-in for Minecraft 1.8.9's downloaded texture: once the texture manager loads it, it reads
// the image at its URL on a thread of its own. The cache file, fallback and buffer are not used.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.util.ResourceLocation;

public class ThreadDownloadImageData implements ITextureObject {
    private final String imageUrl;
    private volatile BufferedImage image;

    public ThreadDownloadImageData(File cacheFile, String imageUrl, ResourceLocation fallback, Object imageBuffer) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void load() {
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    image = ImageIO.read(new URL(imageUrl));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "Texture Downloader");
        download.setDaemon(true);
        download.start();
    }

    @Override
    public String size() {
        BufferedImage loaded = image;
        return loaded == null ? null : loaded.getWidth() + "x" + loaded.getHeight();
    }
}
