// Stand-in for Minecraft 1.8.9's client: the one instance, joined to a server whose tab list holds
// the local player and the others. It ticks the mods, runs the tasks queued for the game thread,
// opens screens and hands key presses to the open screen or to the key bindings.
package net.minecraft.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public GuiScreen field_71462_r;
    public EntityPlayerSP field_71439_g;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final List<KeyBinding> keyBindings = new ArrayList<KeyBinding>();

    private final NetHandlerPlayClient connection;
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> scheduledTasks = new ConcurrentLinkedQueue<Runnable>();
    private final Thread gameThread = Thread.currentThread();

    /** The thread that creates the game is its game thread. */
    public Minecraft(String playerName, List<String> otherPlayers) {
        field_71439_g = new EntityPlayerSP(playerName);
        List<NetworkPlayerInfo> tabList = new ArrayList<NetworkPlayerInfo>();
        tabList.add(new NetworkPlayerInfo(offlineProfile(playerName)));
        for (String name : otherPlayers) {
            tabList.add(new NetworkPlayerInfo(offlineProfile(name)));
        }
        connection = new NetHandlerPlayClient(tabList);
        instance = this;
    }

    private static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public NetHandlerPlayClient func_147114_u() {
        return connection;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    /** Closes the open screen and opens the given one, 854x480; null leaves no screen open. */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen != null) screen.func_146280_a(this, 854, 480);
    }

    /** Runs the task at once on the game thread; from any other thread, on the next tick. */
    public void func_152344_a(Runnable task) {
        if (Thread.currentThread() == gameThread) {
            task.run();
        } else {
            scheduledTasks.add(task);
        }
    }

    public void runTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Runnable task;
        while ((task = scheduledTasks.poll()) != null) {
            task.run();
        }
        if (field_71462_r != null) field_71462_r.func_73876_c();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A key goes to the open screen; with none open, it presses its key bindings. */
    public void pressKey(char typedChar, int keyCode) throws IOException {
        if (field_71462_r != null) {
            field_71462_r.deliverKey(typedChar, keyCode);
            return;
        }
        for (KeyBinding binding : keyBindings) {
            if (binding.func_151463_i() == keyCode) binding.press();
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.KeyInputEvent());
    }
}
