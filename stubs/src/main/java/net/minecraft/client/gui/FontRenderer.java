// Stand-in for Minecraft 1.8.9's font: every character is 6 pixels wide, and drawing a string
// records it with its position, so the text that a screen drew can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class FontRenderer {
    /** Each string drawn, as "X,Y TEXT", in the order drawn. */
    public final List<String> drawn = new ArrayList<String>();

    public int func_78256_a(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    public int func_175063_a(String text, float x, float y, int color) {
        return func_78276_b(text, (int) x, (int) y, color);
    }

    public int func_78276_b(String text, int x, int y, int color) {
        drawn.add(x + "," + y + " " + text);
        return x + func_78256_a(text);
    }
}
