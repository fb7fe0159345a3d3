/*
 * Starts one game over a game folder that already holds config/skinoverrides, then checks what
 * start-up did with that folder, how the key binding behaves and when a loaded override is
 * applied. The old overrides.json and library.json are written before start, so all copying and
 * loading the tests look for happens inside that one start. All three tests share the game and the
 * overrides it loaded, and the tick test expects the Steve override not yet started by any client
 * tick.
 */
package com.velnotra.skinoverrides;

import static com.velnotra.skinoverrides.TestGame.*;
import static org.junit.Assert.*;

import com.velnotra.skinoverrides.gui.GuiSkinOverrides;
import com.velnotra.skinoverrides.manager.SkinOverrideManager;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;

public class SkinOverridesModTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static File skin;
    private static String oldOverrides;

    @BeforeClass
    public static void startWithAnOldConfigFolder() throws Exception {
        // A 64x32 image; the tick test expects it to end up as a 64x64 texture once applied.
        skin = png(folder.newFile("skin.png"), image(64, 32, 0xFF336699));
        File oldDir = new File(folder.getRoot(), "config/skinoverrides");
        oldDir.mkdirs();
        // Kept as a string so the copied file can be compared with it character for character; its
        // key is "Steve" while lookups later use "steve".
        oldOverrides = "{\"Steve\": {\"playerName\": \"Steve\", \"type\": \"FILE\", \"value\": \"" + skin.getPath() + "\", \"skinType\": \"default\"}}";
        Files.write(new File(oldDir, "overrides.json").toPath(), oldOverrides.getBytes(StandardCharsets.UTF_8));
        // Four presets, only the last with a category; after loading, three are expected: the
        // fourth, whose value differs from the third's only in letter case, is not kept, and the
        // rest come out as CAPE, CAPE and SKIN.
        Files.write(new File(oldDir, "library.json").toPath(), ("[{\"name\": \"Red Cape\", \"value\": \"red.png\"},"
                + " {\"name\": \"Wings\", \"value\": \"wings.GIF\"}, {\"name\": \"Knight\", \"value\": \"knight.png\"},"
                + " {\"name\": \"Knight again\", \"value\": \"KNIGHT.png\", \"category\": \"skin\"}]").getBytes(StandardCharsets.UTF_8));
        start(folder.getRoot(), "Steve", "Alex");
    }

    @Test
    public void preInitCopiesTheOldFolderAndLoadsIt() throws Exception {
        File newOverrides = new File(folder.getRoot(), "config/skin_tweaks/overrides.json");
        // The copy must be exact, not a re-serialised version of the old file.
        assertEquals(oldOverrides, new String(Files.readAllBytes(newOverrides.toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(folder.getRoot(), "config/skin_tweaks/library.json").isFile());

        assertEquals("FILE", SkinOverrideManager.getActiveOverrides().get("steve").type);
        List<SkinOverrideManager.LibraryItem> library = SkinOverrideManager.getLibraryItems();
        assertEquals(3, library.size());
        assertEquals("CAPE", library.get(0).category);
        assertEquals("CAPE", library.get(1).category);
        assertEquals("SKIN", library.get(2).category);
        assertEquals("knight.png", library.get(2).value);
    }

    @Test
    public void theKeyOpensTheWardrobeOnlyWhileNoScreenIsOpen() throws Exception {
        KeyBinding key = mc.keyBindings.get(0);
        Properties lang = new Properties();
        InputStream in = getClass().getResourceAsStream("/assets/skinoverrides/lang/en_US.lang");
        lang.load(in);
        in.close();
        // The binding's description string must be a key of the bundled English language file.
        assertNotNull(lang.getProperty(key.func_151464_g()));

        // P is not the binding, so no screen opens; O opens the wardrobe.
        mc.pressKey((char) 0, Keyboard.KEY_P);
        assertNull(mc.field_71462_r);
        mc.pressKey((char) 0, Keyboard.KEY_O);
        assertTrue(mc.field_71462_r instanceof GuiSkinOverrides);

        GuiScreen other = new GuiScreen();
        mc.func_147108_a(other);
        // With another screen already open, O leaves that screen in place.
        mc.pressKey((char) 0, Keyboard.KEY_O);
        assertSame(other, mc.field_71462_r);
        // Closes the screen again so the other tests in this class start with none open.
        mc.func_147108_a(null);
    }

    @Test
    public void overridesApplyAtTheEndOfATickOnly() throws Exception {
        SkinOverrideManager.OverrideData steve = SkinOverrideManager.getActiveOverrides().get("steve");
        // A START-phase tick must leave the override neither loading nor loaded; only the END
        // phase starts it.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        assertFalse(steve.loading || steve.loaded);

        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertTrue(steve.loading || steve.loaded);
        // Loading can finish after the END tick, so the game is ticked until the player's
        // func_178837_g() equals the override's loadedSkin.
        tickUntil(() -> player("Steve").func_178837_g().equals(steve.loadedSkin));
        assertEquals("64x64", size(player("Steve").func_178837_g()));
    }
}
