// Stand-in for Minecraft 1.8.9's GuiScreen: the fields and hooks that a screen overrides, and the
// public entry points through which the stand-in game delivers input to the open screen.
package net.minecraft.client.gui;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Mouse;

public class GuiScreen extends Gui {
    public Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;
    protected List<Object> field_146292_n = new ArrayList<Object>();
    protected FontRenderer field_146289_q;

    /** Gives the screen the game, its font and its size, then lays it out. */
    public void func_146280_a(Minecraft mc, int width, int height) {
        this.field_146297_k = mc;
        this.field_146289_q = mc.field_71466_p;
        this.field_146294_l = width;
        this.field_146295_m = height;
        func_73866_w_();
    }

    public void func_73866_w_() {
    }

    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    }

    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
    }

    public void func_146274_d() throws IOException {
    }

    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
    }

    public void func_73876_c() {
    }

    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
    }

    protected void func_146286_b(int mouseX, int mouseY, int state) {
    }

    public boolean func_73868_f() {
        return true;
    }

    public void func_146281_b() {
    }

    public void deliverKey(char typedChar, int keyCode) throws IOException {
        func_73869_a(typedChar, keyCode);
    }

    /** The left button pressed at a point. */
    public void deliverClick(int mouseX, int mouseY) throws IOException {
        func_73864_a(mouseX, mouseY, 0);
    }

    /** The left button moved while held. */
    public void deliverDrag(int mouseX, int mouseY) {
        func_146273_a(mouseX, mouseY, 0, 0L);
    }

    /** The left button released. */
    public void deliverRelease(int mouseX, int mouseY) {
        func_146286_b(mouseX, mouseY, 0);
    }

    /** The wheel turned: LWJGL has no setter for the wheel of the current mouse event. */
    public void deliverWheel(int dwheel) throws Exception {
        Field wheel = Mouse.class.getDeclaredField("event_dwheel");
        wheel.setAccessible(true);
        wheel.setInt(null, dwheel);
        func_146274_d();
        wheel.setInt(null, 0);
    }
}
