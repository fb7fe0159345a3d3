/*
 * Drives the wardrobe screen as a user would, through clicks at fixed pixel positions, typed
 * characters, wheel turns and scrollbar drags, and reads back what it drew with draw(), whose
 * lines have the form "X,Y TEXT". One game with six online players serves every test; before each
 * one the active overrides and the library are emptied and the screen reopened, so no test sees
 * another's overrides, presets or scroll position. The coordinates fit the layout only at 854x480.
 */
package com.velnotra.skinoverrides.gui;

import static com.velnotra.skinoverrides.TestGame.*;
import static org.junit.Assert.*;

import com.velnotra.skinoverrides.manager.SkinOverrideManager;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The wardrobe screen as the O key opens it, at 854x480. */
public class GuiSkinOverridesTest {
    private static final int SKINS_TAB_X = 333, CAPES_TAB_X = 521, TAB_Y = 28;
    private static final int SEARCH_X = 100, SEARCH_Y = 56, ADD_X = 270, ADD_Y = 58;
    /**
     * Player rows are 44 pixels apart, Steve's name at y 80 and Alex's at 124, so FIRST_ROW_Y + 44
     * hits the second row and FIRST_ROW_Y + 88 the third.
     */
    private static final int ROW_X = 150, FIRST_ROW_Y = 92, SCROLLBAR_X = 278;
    private static final int SOURCE_X = 400, SOURCE_Y = 124, MODEL_X = 400, MODEL_Y = 164;
    private static final int APPLY_X = 370, SOURCE_TYPE_X = 500, CLEAR_X = 750, BUTTON_Y = 258;
    private static final int LIBRARY_X = 339, DONE_X = 515, BOTTOM_Y = 453;
    private static final int CLOSE_X = 670, CLOSE_Y = 88, SAVE_X = 237, ADD_PRESET_X = 400, MODAL_BOTTOM_Y = 387;
    private static final int PRESET_APPLY_X = 590, PRESET_DELETE_X = 645, PRESET_Y = 131;

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startGame() throws Exception {
        start(folder.getRoot(), "Steve", "Alex", "Bob", "Carl", "Dana", "Eve");
    }

    @Before
    public void openTheWardrobe() throws Exception {
        SkinOverrideManager.getActiveOverrides().clear();
        SkinOverrideManager.getLibraryItems().clear();
        openWardrobe();
    }

    private static SkinOverrideManager.OverrideData override(String player) {
        return SkinOverrideManager.getActiveOverrides().get(player);
    }

    @Test
    public void thePlayerListShowsOnlinePlayersThenOfflineOverridesAndSelectsARow() throws Exception {
        // Zed is not online, so he follows the six online players in the seventh row at 80 + 6 ×
        // 44 = 344, shown under the lowercase key with an (Offline) tag.
        SkinOverrideManager.addOverride("Zed", "FILE", "missing.png", "default", false, "");
        openWardrobe();
        String screen = draw();
        assertTrue(screen.contains("95,80 Steve (You)\n"));
        assertTrue(screen.contains("95,124 Alex\n"));
        assertTrue(screen.contains("95,344 zed (Offline)\n"));
        assertTrue(screen.contains("Skin Configuration: Steve"));

        click(SEARCH_X, SEARCH_Y);
        // Of all the names only Carl contains "ar", so he moves up to the first row at y 80.
        type("ar");
        screen = draw();
        assertTrue(screen.contains("95,80 Carl\n"));
        assertFalse(screen.contains("Alex"));

        click(ROW_X, FIRST_ROW_Y);
        assertTrue(draw().contains("Skin Configuration: Carl"));
    }

    @Test
    public void theWheelAndTheScrollbarScrollTheList() throws Exception {
        for (String name : new String[] {"ghost1", "ghost2", "ghost3", "ghost4"}) {
            SkinOverrideManager.addOverride(name, "FILE", "missing.png", "default", false, "");
        }
        assertTrue(draw().contains("95,80 Steve (You)\n"));

        // One notch moves the list by one row, Steve going from 80 to 36; the second moves it only
        // 34 more, Alex ending at 46 rather than 36, so 78 pixels is as far as these ten rows
        // scroll, and two notches back reach the top again.
        mc.field_71462_r.deliverWheel(-120);
        assertTrue(draw().contains("95,36 Steve (You)\n"));
        mc.field_71462_r.deliverWheel(-120);
        assertTrue(draw().contains("95,46 Alex\n"));
        mc.field_71462_r.deliverWheel(120);
        mc.field_71462_r.deliverWheel(120);
        assertTrue(draw().contains("95,80 Steve (You)\n"));

        // A click low on the scrollbar jumps to the end, the same 78-pixel offset.
        click(SCROLLBAR_X, 430);
        assertTrue(draw().contains("95,46 Alex\n"));
        mc.field_71462_r.deliverDrag(SCROLLBAR_X, 72);
        mc.field_71462_r.deliverRelease(SCROLLBAR_X, 72);
        // After the release a further drag no longer moves the list, which stays at the top where
        // the drag to y 72 left it.
        mc.field_71462_r.deliverDrag(SCROLLBAR_X, 430);
        assertTrue(draw().contains("95,80 Steve (You)\n"));
    }

    @Test
    public void thePlusButtonSelectsTheTypedName() throws Exception {
        // With an empty search box the plus button only shows a hint; once a name is typed, it
        // selects that name.
        click(ADD_X, ADD_Y);
        assertTrue(draw().contains(" Type a player name in search box to add!\n"));

        click(SEARCH_X, SEARCH_Y);
        type("Herobrine");
        click(ADD_X, ADD_Y);
        assertTrue(draw().contains(" Skin Configuration: Herobrine\n"));
    }

    @Test
    public void theTabsSwitchBetweenTheSkinAndTheCapeSource() throws Exception {
        SkinOverrideManager.addOverride("Steve", "FILE", "skins/knight.png", "default", true, "capes/red.png");
        openWardrobe();
        // 311,116 is where the source field's text is drawn: the skins tab shows the override's
        // skin value and the capes tab its cape value.
        assertTrue(draw().contains("311,116 skins/knight.png\n"));

        click(CAPES_TAB_X, TAB_Y);
        String screen = draw();
        assertTrue(screen.contains(" Cape Configuration: Steve\n"));
        assertTrue(screen.contains("311,116 capes/red.png\n"));
        assertFalse(screen.contains("knight"));

        click(SKINS_TAB_X, TAB_Y);
        assertTrue(draw().contains("311,116 skins/knight.png\n"));
    }

    @Test
    public void applyStoresTheSourceWithItsTypeAndClearRemovesIt() throws Exception {
        // Apply with an empty source stores nothing and shows a message instead.
        click(APPLY_X, BUTTON_Y);
        assertTrue(draw().contains(" Please enter a skin or cape source first!\n"));
        assertNull(override("steve"));

        click(SOURCE_X, SOURCE_Y);
        type("skins/knight.png");
        // A path is stored as FILE, an http address as URL and a bare name as USERNAME; the model
        // button switches the skin type to slim.
        click(APPLY_X, BUTTON_Y);
        assertEquals("FILE", override("steve").type);
        assertEquals("skins/knight.png", override("steve").value);

        click(ROW_X, FIRST_ROW_Y + 44);
        click(SOURCE_X, SOURCE_Y);
        type("http://127.0.0.1:1/skin.png");
        click(MODEL_X, MODEL_Y);
        click(APPLY_X, BUTTON_Y);
        assertEquals("URL", override("alex").type);
        assertEquals("slim", override("alex").skinType);

        click(ROW_X, FIRST_ROW_Y + 88);
        click(SOURCE_X, SOURCE_Y);
        type("Notch");
        click(APPLY_X, BUTTON_Y);
        assertEquals("USERNAME", override("bob").type);
        assertTrue(draw().contains(" Source: Player Name\n"));
        // Two clicks on the source-type button turn Player Name into URL, and Apply then keeps the
        // typed text under the chosen type.
        click(SOURCE_TYPE_X, BUTTON_Y);
        click(SOURCE_TYPE_X, BUTTON_Y);
        assertTrue(draw().contains(" Source: URL\n"));
        click(APPLY_X, BUTTON_Y);
        assertEquals("URL", override("bob").type);
        assertEquals("Notch", override("bob").value);

        click(CLEAR_X, BUTTON_Y);
        assertNull(override("bob"));
        // Once the override is gone the Clear button is no longer drawn.
        assertFalse(draw().contains(" × Clear\n"));
    }

    @Test
    public void theLibrarySavesAppliesAndDeletesPresets() throws Exception {
        click(LIBRARY_X, BOTTOM_Y);
        assertTrue(draw().contains(" No skin presets saved yet.\n"));
        // Save with no source only shows a message; with a typed source it stores a preset named
        // Steve Skin.
        click(SAVE_X, MODAL_BOTTOM_Y);
        assertTrue(draw().contains(" No active skin to save!\n"));

        click(SOURCE_X, SOURCE_Y);
        type("skins/knight.png");
        click(SAVE_X, MODAL_BOTTOM_Y);
        // This list is checked again after the delete, so it must be the same list the manager
        // changes.
        List<SkinOverrideManager.LibraryItem> library = SkinOverrideManager.getLibraryItems();
        assertEquals("Steve Skin", library.get(0).name);
        assertEquals("skins/knight.png", library.get(0).value);
        assertTrue(draw().contains(" Steve Skin\n"));

        // Applying a preset sets Steve's override to its value and closes the library.
        click(PRESET_APPLY_X, PRESET_Y);
        assertEquals("skins/knight.png", override("steve").value);
        assertFalse(draw().contains("Skin Presets Library"));

        click(LIBRARY_X, BOTTOM_Y);
        click(PRESET_DELETE_X, PRESET_Y);
        assertTrue(library.isEmpty());

        // In an empty library the add-preset button closes the library and shows a hint about the
        // inspector.
        click(ADD_PRESET_X, MODAL_BOTTOM_Y);
        String screen = draw();
        assertTrue(screen.contains(" Drop a file or type URL/player name in the inspector to save!\n"));
        assertFalse(screen.contains("Skin Presets Library"));
    }

    @Test
    public void closeEscapeAndDoneLeaveTheLibraryThenTheScreen() throws Exception {
        click(LIBRARY_X, BOTTOM_Y);
        click(CLOSE_X, CLOSE_Y);
        assertFalse(draw().contains("Skin Presets Library"));

        click(LIBRARY_X, BOTTOM_Y);
        // Key code 1 is Escape: the first press closes only the library, the second the whole
        // screen.
        mc.pressKey((char) 0, 1);
        assertFalse(draw().contains("Skin Presets Library"));
        mc.pressKey((char) 0, 1);
        assertNull(mc.field_71462_r);

        openWardrobe();
        click(DONE_X, BOTTOM_Y);
        assertNull(mc.field_71462_r);
    }

    @Test
    public void aDroppedFileFillsTheSourceFieldOfTheCurrentTab() throws Exception {
        GuiSkinOverrides wardrobe = (GuiSkinOverrides) mc.field_71462_r;
        // A dropped path goes into the source field of whichever tab is open; on the capes tab
        // Apply stores it as the cape and turns overrideCape on.
        wardrobe.handleFileDrop("/home/steve/knight.png");
        assertTrue(draw().contains("311,116 /home/steve/knight.png\n"));

        click(CAPES_TAB_X, TAB_Y);
        wardrobe.handleFileDrop("/home/steve/wings.gif");
        click(APPLY_X, BUTTON_Y);
        assertEquals("/home/steve/wings.gif", override("steve").capeValue);
        assertTrue(override("steve").overrideCape);
    }
}
