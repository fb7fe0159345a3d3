/*
 * Client-only Forge entry point that wires skin overrides into the game. preInit passes the
 * configuration directory to SkinOverrideManager.init. init creates and registers the O-key
 * binding and only then subscribes this instance to the event bus. From then on a key press can
 * open GuiSkinOverrides, and every client tick applies overrides and advances animated capes.
 */
package com.velnotra.skinoverrides;

import com.velnotra.skinoverrides.gui.GuiSkinOverrides;
import com.velnotra.skinoverrides.manager.AnimatedCapeManager;
import com.velnotra.skinoverrides.manager.SkinOverrideManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.input.Keyboard;

@Mod(modid = SkinOverridesMod.MODID, name = SkinOverridesMod.NAME, version = SkinOverridesMod.VERSION, clientSideOnly = true, acceptedMinecraftVersions = "[1.8.9]")
public class SkinOverridesMod {
    public static final String MODID = "skinoverrides";
    public static final String NAME = "Skin Tweaks";
    public static final String VERSION = "1.0";

    /**
     * Static so the handlers can reach it; it is assigned before register(this), so onKeyInput
     * never sees it null.
     */
    public static KeyBinding keyOpenGui;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        SkinOverrideManager.init(event.getModConfigurationDirectory());
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        keyOpenGui = new KeyBinding("key.skinoverrides.open", Keyboard.KEY_O, "key.categories.multiplayer");
        ClientRegistry.registerKeyBinding(keyOpenGui);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onKeyInput(InputEvent.KeyInputEvent event) {
        // The GUI opens only when func_151468_f returns true and field_71462_r is null; otherwise
        // the key press is ignored.
        if (keyOpenGui.func_151468_f() && Minecraft.func_71410_x().field_71462_r == null) {
            Minecraft.func_71410_x().func_147108_a(new GuiSkinOverrides());
        }
    }

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases, so filtering to END keeps the work
        // to one pass per tick.
        if (event.phase == TickEvent.Phase.END) {
            SkinOverrideManager.applyOverrides();
            AnimatedCapeManager.tick();
        }
    }
}
