// Stand-in for Minecraft 1.8.9's start: it joins a server whose tab list holds the local player and
// the others, loads the mod, then reads commands from standard input, one a line, and ticks the
// game once after each. See the README for the commands.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.texture.ITextureObject;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.Loader;

import org.lwjgl.input.Keyboard;

public class Main {
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: Main GAME_DIR PLAYER OTHER_PLAYERS(comma-separated) MOD_CLASS");
            System.exit(2);
        }
        List<String> others = new ArrayList<String>();
        for (String name : args[2].split(",")) {
            if (!name.trim().isEmpty()) others.add(name.trim());
        }
        Minecraft mc = new Minecraft(args[1], others);
        Loader.load(args[3], new File(args[0], "config"));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        int mouseX = 0;
        int mouseY = 0;
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] words = line.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            String[] xy = arg.split(" ");
            GuiScreen screen = mc.field_71462_r;
            if (words[0].equals("key")) {
                // A named key arrives with character 0 here, where the game passes the key's own
                // character along with its code.
                mc.pressKey((char) 0, Keyboard.getKeyIndex(arg));
            } else if (words[0].equals("type")) {
                for (char c : arg.toCharArray()) {
                    // Each character reaches the screen with key code 0, unlike the game, where a
                    // typed key carries both its character and its code, so a screen that acts on
                    // key codes sees none here.
                    if (mc.field_71462_r != null) mc.field_71462_r.deliverKey(c, 0);
                }
            } else if (words[0].matches("click|drag|release") && screen != null) {
                mouseX = Integer.parseInt(xy[0]);
                mouseY = Integer.parseInt(xy[1]);
                if (words[0].equals("click")) screen.deliverClick(mouseX, mouseY);
                if (words[0].equals("drag")) screen.deliverDrag(mouseX, mouseY);
                if (words[0].equals("release")) screen.deliverRelease(mouseX, mouseY);
            } else if (words[0].equals("wheel") && screen != null) {
                screen.deliverWheel(Integer.parseInt(arg));
            } else if (words[0].equals("wait")) {
                for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                    mc.runTick();
                }
            } else if (words[0].equals("screen") && screen != null) {
                mc.field_71466_p.drawn.clear();
                screen.func_73863_a(mouseX, mouseY, 0.0F);
                for (String text : mc.field_71466_p.drawn) {
                    System.out.println(text);
                }
            } else if (words[0].equals("players")) {
                for (NetworkPlayerInfo info : mc.func_147114_u().func_175106_d()) {
                    System.out.println(info.func_178845_a().getName() + " skin " + describe(mc, info.func_178837_g())
                            + " cape " + describe(mc, info.func_178861_h()) + " model " + info.func_178851_f());
                }
            } else if (!words[0].isEmpty()) {
                System.out.println(screen == null && words[0].matches("click|drag|release|wheel|screen") ? "no screen is open" : "unknown command: " + line);
            }
            mc.runTick();
        }
        // The mods' worker threads would keep the game running.
        System.exit(0);
    }

    private static String describe(Minecraft mc, ResourceLocation location) {
        if (location == null) return "none";
        ITextureObject texture = mc.func_110434_K().func_110581_b(location);
        String size = texture == null ? "not registered" : texture.size() == null ? "loading" : texture.size();
        return location + " (" + size + ")";
    }
}
