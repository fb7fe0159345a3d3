/*
 * Calls the manager's static methods directly and checks both its in-memory state and what was
 * written under config/skin_tweaks. One game with Steve, Alex and Bob online serves all tests and
 * nothing is reset between them, so the library may hold items from other tests; the round-trip
 * test therefore counts items rather than expecting a fixed number.
 */
package com.velnotra.skinoverrides.manager;

import static com.velnotra.skinoverrides.TestGame.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SkinOverrideManagerTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startGame() throws Exception {
        start(folder.getRoot(), "Steve", "Alex", "Bob");
    }

    private static String saved(String name) throws Exception {
        // Reads a saved file as text; the tests check substrings only, not the whole JSON layout.
        return new String(Files.readAllBytes(new File(folder.getRoot(), "config/skin_tweaks/" + name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void addOverrideUppercasesTheTypeAndSaves() throws Exception {
        // A type given in lower case is stored and saved upper-cased, under the lowercase key bob.
        SkinOverrideManager.addOverride("Bob", "username", "Notch", "default", false, "");
        assertEquals("USERNAME", SkinOverrideManager.getActiveOverrides().get("bob").type);
        assertTrue(saved("overrides.json").contains("\"type\": \"USERNAME\""));
    }

    @Test
    public void removeOverrideResetsThePlayersInfo() throws Exception {
        File skin = png(folder.newFile("alex.png"), image(64, 64, 0xFF00FF00));
        SkinOverrideManager.addOverride("Alex", "FILE", skin.getPath(), "slim", false, "");
        NetworkPlayerInfo alex = player("Alex");
        // Waits until the override has taken effect, slim model and a registered skin texture, so
        // removal is tested against an applied skin.
        tickUntil(() -> "slim".equals(alex.func_178851_f()) && size(alex.func_178837_g()) != null);

        // Removal accepts the name in any case; it deletes the override, rewrites the file and at
        // once restores the default skin for Alex's profile id and the default model.
        SkinOverrideManager.removeOverride("ALEX");
        assertNull(SkinOverrideManager.getActiveOverrides().get("alex"));
        assertFalse(saved("overrides.json").contains("alex"));
        assertEquals(DefaultPlayerSkin.func_177334_a(alex.func_178845_a().getId()), alex.func_178837_g());
        assertEquals("default", alex.func_178851_f());
        // One more tick must not bring the slim model back.
        mc.runTick();
        assertEquals("default", alex.func_178851_f());
    }

    @Test
    public void addLibraryItemSkipsBlankValuesAndDuplicates() throws Exception {
        List<SkinOverrideManager.LibraryItem> library = SkinOverrideManager.getLibraryItems();
        library.clear();
        // A value that is blank after trimming adds nothing.
        SkinOverrideManager.addLibraryItem("Blank", "Steve", "FILE", "   ", "default", "SKIN");
        assertTrue(library.isEmpty());

        // The value is trimmed, the type upper-cased and a null category becomes SKIN; a second
        // SKIN entry whose value differs only in case is dropped, but the same file as a CAPE is
        // kept, leaving two items.
        SkinOverrideManager.addLibraryItem("Knight", "Steve", "file", " knight.png ", "default", null);
        SkinOverrideManager.addLibraryItem("Knight again", "Steve", "FILE", "KNIGHT.PNG", "default", "skin");
        SkinOverrideManager.addLibraryItem("Knight cape", "Steve", "FILE", "knight.png", "default", "cape");
        assertEquals(2, library.size());
        assertEquals("knight.png", library.get(0).value);
        assertEquals("SKIN", library.get(0).category);
        assertEquals("FILE", library.get(0).type);
        assertEquals("CAPE", library.get(1).category);
        assertTrue(saved("library.json").contains("Knight cape"));
    }

    @Test
    public void whatIsSavedLoadsBackTheSame() throws Exception {
        SkinOverrideManager.addOverride("Steve", "URL", "http://127.0.0.1:1/skin.png", "slim", true, "cape.gif");
        SkinOverrideManager.addLibraryItem("Wings", "Steve", "FILE", "wings.gif", "default", "CAPE");
        int libraryItems = SkinOverrideManager.getLibraryItems().size();
        // Clearing memory before loadConfig shows that everything, cape settings included, comes
        // back from disk.
        SkinOverrideManager.getActiveOverrides().clear();
        SkinOverrideManager.getLibraryItems().clear();

        SkinOverrideManager.loadConfig();
        SkinOverrideManager.OverrideData steve = SkinOverrideManager.getActiveOverrides().get("steve");
        assertEquals("Steve", steve.playerName);
        assertEquals("URL", steve.type);
        assertEquals("http://127.0.0.1:1/skin.png", steve.value);
        assertEquals("slim", steve.skinType);
        assertTrue(steve.overrideCape);
        assertEquals("cape.gif", steve.capeValue);
        assertEquals(libraryItems, SkinOverrideManager.getLibraryItems().size());
        assertEquals("wings.gif", SkinOverrideManager.getLibraryItems().get(libraryItems - 1).value);
    }
}
