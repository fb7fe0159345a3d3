/*
 * Lets the user give any player name a custom skin and cape. Each frame draws a tabbed panel with
 * two halves: a left list that merges the server's online players with names that already have
 * stored overrides, and a right inspector that edits the selected name's source, arm model and
 * cape. Apply, Clear and preset actions go through SkinOverrideManager, whose override map (looked
 * up by lowercased name) and library list are shared state that every draw and click reads fresh.
 * The click, drag and wheel handlers recompute the geometry the draw methods use, so a layout
 * change must be made in both places. Library preview images are read on a two-thread pool and
 * become textures through a Runnable handed to func_152344_a. Dropped file paths arrive through
 * handleFileDrop while WinDragDropHelper is registered, from func_73866_w_ until func_146281_b.
 */
package com.velnotra.skinoverrides.gui;

import com.velnotra.skinoverrides.manager.AnimatedCapeManager;
import com.velnotra.skinoverrides.manager.SkinOverrideManager;
import com.velnotra.skinoverrides.util.SkinCompatUtil;
import com.velnotra.skinoverrides.util.WinDragDropHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

/**
 * Wardrobe screen for skin and cape overrides, with a player list on the left
 * and an inspector on the right.
 */
public class GuiSkinOverrides extends GuiScreen {

    /**
     * One pool shared by every instance of the screen. Its two worker threads read library preview
     * images, so file and network reads stay out of the draw pass. getLibraryItemTexture guards
     * each item's submission with that item's loadingPreview flag.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    // Tabs
    public static final int TAB_SKINS = 0;
    /**
     * currentTab holds one of these ids. Every draw and click branch tests for TAB_SKINS or
     * TAB_CAPES, and the else branches treat anything that is not TAB_SKINS as the capes tab.
     */
    public static final int TAB_CAPES = 1;
    private int currentTab = TAB_SKINS;

    // Dimensions & Bounds
    private int panelX, panelY, panelW, panelH;
    /**
     * These bounds are computed in func_73866_w_ from the screen size and read by every draw
     * method and hit test. The library modal's bounds are not stored here; they are recomputed
     * locally wherever they are needed.
     */
    private int leftListX, leftListY, leftListW, leftListH;
    private int rightX, rightY, rightW, rightH;
    /**
     * Height of a player-list row in pixels. It is also the mouse-wheel step, so one notch moves
     * the list by exactly one row, and the library by 44 of its 46-pixel rows.
     */
    private static final int ITEM_HEIGHT = 44;
    /**
     * Rows end SCROLLBAR_W + 2 pixels short of the list's right edge, which leaves a strip for the
     * scrollbar thumb beside them.
     */
    private static final int SCROLLBAR_W = 4;

    // Selection Data
    private String selectedPlayer = null;
    
    // Scroll Offsets
    private int listScrollOffset = 0;
    /**
     * Both offsets are in pixels. Each is clamped to [0, maxScroll] at the start of the next draw;
     * the wheel handler clamps only the lower bound.
     */
    private int libScrollOffset = 0;
    /**
     * Set by a left press on a scrollbar strip and cleared on button release or when the screen
     * closes. While a flag is set, drag events recompute that offset from the mouse position.
     */
    private boolean isDraggingListScrollbar = false;
    private boolean isDraggingLibScrollbar = false;
    /**
     * Row count from the most recent draw that produced rows. updateScrollbarDragging needs it
     * because the list itself exists only inside drawLeftPlayerList and the click handler.
     */
    private int listEntriesCount = 0;

    // Right Inspector state
    private boolean isSlimModel = false;

    // Library Modal
    private boolean showLibraryModal = false;

    // GUI Fields
    private GuiTextField fieldSearch;
    /**
     * fieldSkinSource and fieldCapeSource share one rectangle. Only the field for currentTab is
     * drawn, clicked, typed into and ticked, so the other one keeps its text out of sight.
     */
    private GuiTextField fieldSkinSource;
    private GuiTextField fieldSkinType;
    private GuiTextField fieldCapeSource;
    private GuiTextField fieldLibName;

    // Selector type cycle
    private int skinSourceType = 0; // 0: Auto/File, 1: URL, 2: Username
    /**
     * Indexed by skinSourceType. Index 1 forces "URL" and index 2 forces "USERNAME" in
     * detectSourceType; index 0 lets it classify the value by its contents.
     */
    private static final String[] SOURCE_TYPE_LABELS = {"Auto/Local", "URL", "Player Name"};

    // Notifications
    private String notifMessage = null;
    /**
     * Wall-clock time in milliseconds. The render pass draws notifMessage only while the current
     * time is below this value; the message is never cleared, it simply stops being drawn.
     */
    private long notifExpiry = 0L;
    private boolean notifSuccess = true;

    // Colors & Styling Palette (Translucent Dark Wardrobe style)
    private static final int COL_BG = 0x77000000;         // Transparent dark overlay
    /**
     * Colours are packed as 0xAARRGGBB. The panel's alpha of 0xEE is nearly opaque, while the
     * card's 0xAA lets the panel show through.
     */
    private static final int COL_PANEL = 0xEE0B0F19;      // Dark panel
    private static final int COL_CARD = 0xAA111827;       // Element/Card background
    private static final int COL_CARD_HOVER = 0xDD1E293B; // Interactive hover state
    private static final int COL_CARD_SEL = 0xDD0F172A;   // Active selection styling
    private static final int COL_CYAN = 0xFF06B6D4;       // Bright skin blue/cyan
    private static final int COL_CYAN_LIGHT = 0xFF38BDF8;  // Light glow blue
    private static final int COL_VIOLET = 0xFF8B5CF6;     // Accent purple cape color
    private static final int COL_SUCCESS = 0xFF10B981;    // Clean green
    private static final int COL_DANGER = 0xFFEF4444;     // Signal red
    private static final int COL_TEXT = 0xFFF8FAFC;       // Clean text white
    private static final int COL_SUBTEXT = 0xFF94A3B8;    // Readable cool grey
    private static final int COL_INPUT_BG = 0xEE070A12;    // Input field background
    private static final int COL_DIVIDER = 0x4494A3B8;    // Sleek border

    /**
     * Derives every bound from field_146294_l and field_146295_m, which the layout uses as width
     * and height. It then defaults the selection, rebuilds the text fields and registers for file
     * drops. Example on an 854x480 screen: panelW = min(834, 780) = 780, panelH = min(460, 460) =
     * 460, panelX = 37 and panelY = 10. That makes the list 362 pixels tall and the inspector 510
     * pixels wide.
     */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();

        // Panel layout, capped at 780x460
        this.panelW = Math.min(this.field_146294_l - 20, 780);
        // On short screens the panel shrinks to the height minus 20, and the list height (panelH -
        // 98) shrinks with it.
        this.panelH = Math.min(this.field_146295_m - 20, 460);
        this.panelX = (this.field_146294_l - this.panelW) / 2;
        this.panelY = (this.field_146295_m - this.panelH) / 2;

        // Left sidebar: players list
        this.leftListX = this.panelX + 12;
        // The sidebar has a fixed width of 235 and ends at panelX + 247. The inspector starts at
        // panelX + 258, which leaves an 11-pixel gap between them.
        this.leftListW = 235;
        this.leftListY = this.panelY + 62;
        this.leftListH = this.panelH - 98;

        // Right inspector
        this.rightX = this.panelX + 258;
        // panelW - 270 makes the inspector end at panelX + panelW - 12, mirroring the sidebar's
        // 12-pixel left margin.
        this.rightW = this.panelW - 270;
        this.rightY = this.panelY + 38;
        this.rightH = this.panelH - 74;

        // Default selected to self if none
        if (selectedPlayer == null && this.field_146297_k.field_71439_g != null) {
            // Runs only when nothing is selected yet, so a repeated layout keeps whichever player
            // was chosen before.
            selectedPlayer = this.field_146297_k.field_71439_g.func_70005_c_();
        }

        // resetFields creates new field objects. The search text is lost, and the inspector fields
        // are refilled from the stored override, which discards any typed but unapplied text.
        resetFields();

        // Enable Windows file drag & drop tracking
        WinDragDropHelper.register(this);
    }

    private void resetFields() {
        // Clears the inherited field_146292_n list first. None of this screen's controls go into
        // it: drawFlatButton paints them and func_73864_a hit-tests them by coordinate.
        this.field_146292_n.clear();

        // Search Box in left list top
        this.fieldSearch = new GuiTextField(1, this.field_146289_q, this.leftListX + 6, this.panelY + 38, this.leftListW - 36, 16);
        // Each field gets func_146185_a(false). The frames and dark backgrounds around the fields
        // are painted by drawLeftPlayerList and drawRightInspectorPanel, which run before
        // drawTextFields draws the fields on top.
        this.fieldSearch.func_146185_a(false);

        // Right Inspector Textboxes
        this.fieldSkinSource = new GuiTextField(2, this.field_146289_q, this.rightX + 16, this.rightY + 68, this.rightW - 32, 16);
        this.fieldSkinSource.func_146185_a(false);
        this.fieldSkinSource.func_146203_f(256); // larger capacity for long paths

        this.fieldSkinType = new GuiTextField(3, this.field_146289_q, this.rightX + 16, this.rightY + 106, this.rightW - 32, 16);
        this.fieldSkinType.func_146185_a(false);
        // The starting text "default" matches the fallback that applyOverrideForm uses when this
        // field is left empty.
        this.fieldSkinType.func_146180_a("default");

        this.fieldCapeSource = new GuiTextField(4, this.field_146289_q, this.rightX + 16, this.rightY + 68, this.rightW - 32, 16);
        this.fieldCapeSource.func_146185_a(false);
        this.fieldCapeSource.func_146203_f(256);

        // Modal Fields
        this.fieldLibName = new GuiTextField(5, this.field_146289_q, this.field_146294_l / 2 - 100, this.field_146295_m / 2 - 20, 200, 18);
        this.fieldLibName.func_146185_a(false);

        // Refills the new fields from the stored override of the selected name, so the inspector
        // reflects what is saved rather than showing blanks.
        updateFieldsFromSelectedPlayer();
    }

    /**
     * Loads both tabs' fields from the override stored under the lowercased selected name, or
     * resets them when there is none. It is called after every selection change, tab switch,
     * apply, clear and library apply. At each of those points, text typed into the inspector but
     * not applied is overwritten.
     */
    private void updateFieldsFromSelectedPlayer() {
        if (this.selectedPlayer == null) return;
        SkinOverrideManager.OverrideData data = SkinOverrideManager.getActiveOverrides().get(this.selectedPlayer.toLowerCase());
        if (data != null) {
            if (this.fieldSkinSource != null) this.fieldSkinSource.func_146180_a(data.value != null ? data.value : "");
            // Any skinType other than "slim" (ignoring case) counts as the default model, and that
            // includes null.
            this.isSlimModel = "slim".equalsIgnoreCase(data.skinType);
            if (this.fieldSkinType != null) this.fieldSkinType.func_146180_a(isSlimModel ? "slim" : "default");
            if (this.fieldCapeSource != null) this.fieldCapeSource.func_146180_a(data.capeValue != null ? data.capeValue : "");
            // Maps the stored type onto the selector: "USERNAME" becomes 2, "URL" becomes 1, and
            // anything else, such as "FILE", becomes 0. A stored file override therefore shows as
            // "Auto/Local".
            if ("USERNAME".equalsIgnoreCase(data.type)) {
                skinSourceType = 2;
            } else if ("URL".equalsIgnoreCase(data.type)) {
                skinSourceType = 1;
            } else {
                skinSourceType = 0;
            }
        } else {
            if (this.fieldSkinSource != null) this.fieldSkinSource.func_146180_a("");
            this.isSlimModel = false;
            if (this.fieldSkinType != null) this.fieldSkinType.func_146180_a("default");
            if (this.fieldCapeSource != null) this.fieldCapeSource.func_146180_a("");
            skinSourceType = 0;
        }
    }

    /**
     * Replaces any notice already showing; the new one is visible for 3000 ms from now, under a
     * cyan bar for a success and a red one for a failure.
     */
    private void showNotif(String msg, boolean success) {
        this.notifMessage = msg;
        this.notifExpiry = System.currentTimeMillis() + 3000;
        this.notifSuccess = success;
    }

    // --- Player Face Renderer ---
    private void drawPlayerHead(ResourceLocation skinLoc, UUID uuid, int x, int y, int size) {
        // Draws a size-by-size face over a 1-pixel translucent frame and a dark backing square.
        // The 8x8 face region at (8, 8) of a 64x64 sheet is drawn first, then the hat region at
        // (40, 8) on top of it, both scaled to size.
        if (skinLoc == null) {
            // With no texture, falls back to the default skin that DefaultPlayerSkin.func_177334_a
            // returns for the UUID. A null UUID is replaced by a fixed name-based UUID, so the
            // fallback face is the same on every frame.
            skinLoc = DefaultPlayerSkin.func_177334_a(uuid != null ? uuid : UUID.nameUUIDFromBytes("default".getBytes()));
        }

        // Head backing panel
        func_73734_a(x - 1, y - 1, x + size + 1, y + size + 1, 0x4438BDF8);
        func_73734_a(x, y, x + size, y + size, 0xFF0F172A);

        this.field_146297_k.func_110434_K().func_110577_a(skinLoc);
        GlStateManager.func_179098_w();
        GlStateManager.func_179147_l();
        // GL_SRC_ALPHA with GL_ONE_MINUS_SRC_ALPHA blends each texel by its alpha. Transparent hat
        // pixels therefore leave the face drawn beneath them visible.
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // Base face UVs: x=8, y=8, width=8, height=8 (in a 64x64 skin)
        func_152125_a(x, y, 8.0F, 8.0F, 8, 8, size, size, 64.0F, 64.0F);
        // Overlay/hat face UVs: x=40, y=8, width=8, height=8
        func_152125_a(x, y, 40.0F, 8.0F, 8, 8, size, size, 64.0F, 64.0F);
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // --- Core Render Loop ---
    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // 1. Draw translucent glass overlay backdrop
        func_73734_a(0, 0, this.field_146294_l, this.field_146295_m, COL_BG);

        // 2. Main Panel Container
        func_73734_a(panelX, panelY, panelX + panelW, panelY + panelH, COL_PANEL);
        
        // Panel border
        func_73734_a(panelX, panelY, panelX + panelW, panelY + 1, COL_DIVIDER);
        func_73734_a(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, COL_DIVIDER);
        func_73734_a(panelX, panelY, panelX + 1, panelY + panelH, COL_DIVIDER);
        func_73734_a(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, COL_DIVIDER);

        // Top accents - left half is Cyan for Skins tab, right half is Violet for Capes tab
        func_73733_a(panelX, panelY, panelX + (panelW / 2), panelY + 2, COL_CYAN, COL_VIOLET);
        func_73733_a(panelX + (panelW / 2), panelY, panelX + panelW, panelY + 2, COL_VIOLET, 0xFFEC4899);

        // 3. Draw Components
        drawTopHeaderTabs(mouseX, mouseY);
        // The calls below run in paint order. The fields come after the panels so their text sits
        // on the frames drawn here. The modal comes after the fields so it covers them, and the
        // notice comes last so it also appears above the modal.
        drawLeftPlayerList(mouseX, mouseY);
        drawRightInspectorPanel(mouseX, mouseY);
        drawBottomBar(mouseX, mouseY);

        // 4. Draw Fields
        drawTextFields(mouseX, mouseY, partialTicks);

        // 5. Draw Modal if open
        if (this.showLibraryModal) {
            drawLibraryModal(mouseX, mouseY);
        }

        // 6. Notifications
        if (this.notifMessage != null && System.currentTimeMillis() < this.notifExpiry) {
            // The notice is the text width plus 12 pixels of padding on each side. It is centred
            // horizontally, sits 6 pixels below the panel, and is 20 pixels tall with a 2-pixel
            // colour bar along its top.
            int notifW = this.field_146289_q.func_78256_a(this.notifMessage) + 24;
            int nx = this.field_146294_l / 2 - notifW / 2;
            int ny = this.panelY + this.panelH + 6;
            func_73734_a(nx, ny, nx + notifW, ny + 20, COL_PANEL);
            func_73734_a(nx, ny, nx + notifW, ny + 2, this.notifSuccess ? COL_CYAN : COL_DANGER);
            this.field_146289_q.func_175063_a(this.notifMessage, nx + 12, ny + 6, COL_TEXT);
        }
    }

    // --- Interactive UI Blocks ---

    private void drawTopHeaderTabs(int mouseX, int mouseY) {
        // The tabs are 180x24 and sit 4 pixels either side of the panel's centre. With panelW 780
        // they start at panelX + 206 and panelX + 394. func_73864_a repeats these numbers for its
        // hit test.
        int tabW = 180;
        int tabH = 24;
        int tab1X = this.panelX + (this.panelW / 2) - tabW - 4;
        int tab2X = this.panelX + (this.panelW / 2) + 4;
        int tabY = this.panelY + 6;

        // Left tab: Skins
        boolean t1Hover = mouseX >= tab1X && mouseX < tab1X + tabW && mouseY >= tabY && mouseY < tabY + tabH;
        // Background priority is the selected tint, then the hover tint, then the plain card
        // colour. A selected tab keeps its tint even while hovered.
        int t1Bg = (currentTab == TAB_SKINS) ? 0x6606B6D4 : (t1Hover ? 0x3306B6D4 : COL_CARD);
        int t1Text = (currentTab == TAB_SKINS) ? COL_TEXT : COL_SUBTEXT;
        
        // Custom rendering of tab lines
        func_73734_a(tab1X, tabY, tab1X + tabW, tabY + tabH, COL_DIVIDER);
        func_73734_a(tab1X + 1, tabY + 1, tab1X + tabW - 1, tabY + tabH - 1, t1Bg);
        // Centres the label by subtracting half its measured width from the tab's centre, and
        // places the text 7 pixels below the tab's top.
        this.field_146289_q.func_175063_a("Skins", tab1X + tabW / 2 - this.field_146289_q.func_78256_a("Skins") / 2, tabY + 7, t1Text);
        if (currentTab == TAB_SKINS) {
            func_73734_a(tab1X + 1, tabY + tabH - 2, tab1X + tabW - 1, tabY + tabH, COL_CYAN);
        }

        // Right tab: Capes
        boolean t2Hover = mouseX >= tab2X && mouseX < tab2X + tabW && mouseY >= tabY && mouseY < tabY + tabH;
        int t2Bg = (currentTab == TAB_CAPES) ? 0x668B5CF6 : (t2Hover ? 0x338B5CF6 : COL_CARD);
        int t2Text = (currentTab == TAB_CAPES) ? COL_TEXT : COL_SUBTEXT;

        func_73734_a(tab2X, tabY, tab2X + tabW, tabY + tabH, COL_DIVIDER);
        func_73734_a(tab2X + 1, tabY + 1, tab2X + tabW - 1, tabY + tabH - 1, t2Bg);
        this.field_146289_q.func_175063_a("Capes", tab2X + tabW / 2 - this.field_146289_q.func_78256_a("Capes") / 2, tabY + 7, t2Text);
        if (currentTab == TAB_CAPES) {
            func_73734_a(tab2X + 1, tabY + tabH - 2, tab2X + tabW - 1, tabY + tabH, COL_VIOLET);
        }
    }

    /**
     * Builds the rows afresh on every frame. First come online players from the connection's
     * func_175106_d() collection that match the search. Then come names from the override map not
     * already listed, so a player who is online appears only once, as the live entry. The method
     * stores the row count, clamps the scroll offset, draws the rows that overlap the viewport
     * and, when the rows overflow, a proportional thumb. func_73864_a rebuilds the names in the
     * same order, so row index i means the same player in both places.
     */
    private void drawLeftPlayerList(int mouseX, int mouseY) {
        // Framed Container
        func_73734_a(leftListX, leftListY - 26, leftListX + leftListW, leftListY + leftListH, COL_DIVIDER);
        func_73734_a(leftListX + 1, leftListY - 25, leftListX + leftListW - 1, leftListY + leftListH - 1, COL_INPUT_BG);

        // Search input with Add button (+) on small right side
        int sx = leftListX + 4;
        int sy = this.panelY + 38;
        int sw = leftListW - 32;
        int sh = 20;

        func_73734_a(sx, sy, sx + sw, sy + sh, fieldSearch.func_146206_l() ? COL_CYAN : COL_DIVIDER);
        func_73734_a(sx + 1, sy + 1, sx + sw - 1, sy + sh - 1, COL_INPUT_BG);

        int addBtnX = sx + sw + 4;
        // The search frame is 203 pixels wide. The add button sits 4 pixels to its right, at
        // leftListX + 211, and its 20-pixel width ends 4 pixels short of the list edge.
        drawFlatButton(addBtnX, sy, 20, 20, "＋", COL_CARD, COL_CARD_HOVER, COL_CYAN_LIGHT, mouseX, mouseY);

        // Fetch active players from the server's Tab List
        List<NetworkPlayerInfo> online = (this.field_146297_k.func_147114_u() != null && this.field_146297_k.func_147114_u().func_175106_d() != null) 
                ? new ArrayList<NetworkPlayerInfo>(this.field_146297_k.func_147114_u().func_175106_d()) 
                : new ArrayList<NetworkPlayerInfo>();

        // Holds the lowercased names of the online rows. The override loop checks it so that a
        // stored name differing only in case from an online player does not get a second row.
        Set<String> processedNames = new HashSet<String>();
        List<PlayerListEntry> listEntries = new ArrayList<PlayerListEntry>();

        // Filter by search
        String query = fieldSearch.func_146179_b().trim().toLowerCase();

        // 1. Add online players
        for (NetworkPlayerInfo info : online) {
            // Entries without a profile, or with a null or empty name, get no row. The click
            // handler skips the same entries, so the row indices stay aligned.
            if (info == null || info.func_178845_a() == null) continue;
            String pName = info.func_178845_a().getName();
            if (pName == null || pName.isEmpty()) continue;

            // The search is a case-insensitive substring match against the trimmed query. An empty
            // query keeps every name.
            if (!query.isEmpty() && !pName.toLowerCase().contains(query)) continue;

            boolean isSelf = (this.field_146297_k.field_71439_g != null && pName.equalsIgnoreCase(this.field_146297_k.field_71439_g.func_70005_c_()));
            processedNames.add(pName.toLowerCase());

            SkinOverrideManager.OverrideData data = SkinOverrideManager.getActiveOverrides().get(pName.toLowerCase());
            // Prefers the texture already loaded for an override. Otherwise it uses
            // info.func_178837_g(), and a null result there leads drawPlayerHead to the UUID-based
            // default.
            ResourceLocation headLoc = (data != null && data.loadedSkin != null) ? data.loadedSkin : info.func_178837_g();
            UUID uuid = info.func_178845_a().getId();

            String subtitle;
            if (currentTab == TAB_SKINS) {
                // On the skins tab every subtitle starts with "Using". An override value is
                // shortened by getShortName; otherwise the player's own name is shown.
                subtitle = (data != null && data.value != null && !data.value.isEmpty()) ? "Using " + getShortName(data.value) : "Using " + pName;
            } else {
                // "Using custom cape" requires both the override flag and a loaded cape texture.
                // Otherwise the text depends on whether info.func_178861_h() is non-null.
                subtitle = (data != null && data.overrideCape && data.loadedCape != null) 
                        ? "Using custom cape" 
                        : (info.func_178861_h() != null ? "Vanilla Cape Active" : "No cape active");
            }

            listEntries.add(new PlayerListEntry(pName, pName + (isSelf ? " (You)" : ""), subtitle, headLoc, uuid, true));
        }

        // 2. Add offline players present in our active overrides
        for (Map.Entry<String, SkinOverrideManager.OverrideData> e : SkinOverrideManager.getActiveOverrides().entrySet()) {
            // Names from the override map are displayed and selected exactly as stored. Matching
            // against processedNames and the query is done on the lowercased form.
            String pName = e.getKey();
            if (processedNames.contains(pName.toLowerCase())) continue;
            if (!query.isEmpty() && !pName.toLowerCase().contains(query)) continue;

            SkinOverrideManager.OverrideData data = e.getValue();
            String subtitle;
            if (currentTab == TAB_SKINS) {
                subtitle = "Using " + getShortName(data.value);
            } else {
                subtitle = (data.overrideCape && data.loadedCape != null) ? "Using custom cape" : "No cape active";
            }

            // Offline rows have no profile, so a UUID built from the name's bytes picks the
            // default face. The same name always gets the same fallback.
            UUID uuid = UUID.nameUUIDFromBytes(pName.getBytes());
            listEntries.add(new PlayerListEntry(pName, pName + " (Offline)", subtitle, data.loadedSkin, uuid, false));
        }

        // Returns before listEntriesCount and the scroll clamp are updated, so both keep the
        // values from the last frame that had rows.
        if (listEntries.isEmpty()) {
            String emptyMsg = query.isEmpty() ? "No players available." : "No players found.";
            this.field_146289_q.func_175063_a(emptyMsg, leftListX + leftListW / 2 - this.field_146289_q.func_78256_a(emptyMsg) / 2, leftListY + leftListH / 2 - 4, COL_SUBTEXT);
            return;
        }

        // Lists layout and Scrollbar rendering
        this.listEntriesCount = listEntries.size();
        // Example: 20 rows give totalH = 880. With a 362-pixel viewport, maxScroll is 880 - 362 =
        // 518. When the rows fit, maxScroll is 0 and the offset is forced to 0.
        int totalH = listEntries.size() * ITEM_HEIGHT;
        int maxScroll = Math.max(0, totalH - leftListH);
        listScrollOffset = Math.max(0, Math.min(listScrollOffset, maxScroll));

        // Rows are laid out from leftListY shifted up by the offset, so row i sits at leftListY +
        // 44 * i - listScrollOffset.
        int yDraw = leftListY - listScrollOffset;
        for (int i = 0; i < listEntries.size(); i++) {
            PlayerListEntry entry = listEntries.get(i);
            int itemY = yDraw + i * ITEM_HEIGHT;

            // Rows lying wholly above or below the viewport are skipped. A row that overlaps the
            // viewport at all is drawn in full.
            if (itemY + ITEM_HEIGHT < leftListY || itemY > leftListY + leftListH) continue; // clip

            boolean isSelected = (selectedPlayer != null && selectedPlayer.equalsIgnoreCase(entry.name));
            // The hover area leaves out the scrollbar strip on the right and the 2-pixel gap at
            // the bottom of each row.
            boolean hovered = mouseX >= leftListX + 2 && mouseX < leftListX + leftListW - SCROLLBAR_W - 2 && mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT - 2;

            int itemBg = isSelected ? COL_CARD_SEL : (hovered ? COL_CARD_HOVER : COL_CARD);
            // A selected row's border takes the colour of the active tab: violet for capes, cyan
            // for skins. Unselected rows brighten only when hovered.
            int borderCol = isSelected ? (currentTab == TAB_CAPES ? COL_VIOLET : COL_CYAN) : (hovered ? COL_CYAN_LIGHT : 0x2294A3B8);

            // Item border and background
            func_73734_a(leftListX + 4, itemY + 2, leftListX + leftListW - SCROLLBAR_W - 2, itemY + ITEM_HEIGHT - 2, borderCol);
            func_73734_a(leftListX + 5, itemY + 3, leftListX + leftListW - SCROLLBAR_W - 3, itemY + ITEM_HEIGHT - 3, itemBg);

            // Selected active left indicator stroke
            if (isSelected) {
                // A 3-pixel stripe along the row's left edge marks the selection in the tab
                // colour.
                func_73734_a(leftListX + 5, itemY + 3, leftListX + 8, itemY + ITEM_HEIGHT - 3, currentTab == TAB_CAPES ? COL_VIOLET : COL_CYAN);
            }

            // Head
            drawPlayerHead(entry.skinLoc, entry.uuid, leftListX + 12, itemY + 6, 28);

            // Labels
            int titleCol = isSelected ? COL_TEXT : (hovered ? COL_TEXT : COL_SUBTEXT);
            this.field_146289_q.func_175063_a(entry.title, leftListX + 46, itemY + 8, titleCol);
            
            // The green colour keys on the "Using" prefix. That makes every skins-tab subtitle
            // green, while on the capes tab only "Using custom cape" is green.
            int subCol = entry.subtitle.startsWith("Using") ? COL_SUCCESS : COL_SUBTEXT;
            this.field_146289_q.func_78276_b(entry.subtitle, leftListX + 46, itemY + 22, subCol);
        }

        // Scrollbar
        if (totalH > leftListH) {
            // The thumb length is proportional to the visible fraction, with a minimum of 20.
            // Example: 362 * 362 / 880 = 148 pixels.
            int sbH = Math.max(20, leftListH * leftListH / totalH);
            // Maps offsets 0 to maxScroll onto 0 to leftListH - sbH. Example: an offset of 259 of
            // 518 gives 259 * 214 / 518 = 107. The product is formed as a long, and maxScroll is
            // positive here because totalH > leftListH.
            int sbY = leftListY + (int)((long)listScrollOffset * (leftListH - sbH) / maxScroll);
            int sbX = leftListX + leftListW - SCROLLBAR_W - 2;

            func_73734_a(sbX - 1, leftListY, sbX + SCROLLBAR_W + 1, leftListY + leftListH, 0x22FFFFFF);
            // The hover zone extends a few pixels beyond the thumb's width and covers the full
            // track height.
            boolean sbHovered = mouseX >= sbX - 4 && mouseX <= sbX + SCROLLBAR_W + 2 && mouseY >= leftListY && mouseY <= leftListY + leftListH;
            int sbCol = (sbHovered || isDraggingListScrollbar) ? COL_CYAN_LIGHT : COL_CYAN;
            func_73734_a(sbX, sbY, sbX + SCROLLBAR_W, sbY + sbH, sbCol);
        }
    }

    /**
     * Strings of up to 16 characters are kept as they are. Longer strings become their first 13
     * characters plus "...", so the result never exceeds 16. For example,
     * "C:/skins/steve_custom.png" becomes "C:/skins/stev...". A null or empty value shows
     * "default".
     */
    private String getShortName(String val) {
        if (val == null || val.isEmpty()) return "default";
        if (val.length() > 16) {
            return val.substring(0, 13) + "...";
        }
        return val;
    }

    /**
     * One drawn row. name is the value that selection compares against, and title adds " (You)" or
     * " (Offline)" for display. A null skinLoc makes drawPlayerHead fall back to the UUID's
     * default face.
     */
    private static class PlayerListEntry {
        String name, title, subtitle;
        ResourceLocation skinLoc;
        UUID uuid;
        boolean online;

        PlayerListEntry(String name, String title, String subtitle, ResourceLocation skinLoc, UUID uuid, boolean online) {
            this.name = name;
            this.title = title;
            this.subtitle = subtitle;
            this.skinLoc = skinLoc;
            this.uuid = uuid;
            this.online = online;
        }
    }

    /**
     * Draws the inspector for selectedPlayer on the current tab from the stored override. It shows
     * a header with face and status, the source field frame, the arm-model toggle on the skins
     * tab, a drop-zone panel and an action row. Only frames and labels are painted here; the
     * source text comes from the field drawn later in drawTextFields. func_73864_a repeats the
     * button positions for its hit tests.
     */
    private void drawRightInspectorPanel(int mouseX, int mouseY) {
        // Frame container
        func_73734_a(rightX, rightY, rightX + rightW, rightY + rightH, COL_DIVIDER);
        func_73734_a(rightX + 1, rightY + 1, rightX + rightW - 1, rightY + rightH - 1, COL_INPUT_BG);

        // With no selection, only the framed panel and this prompt are drawn, and drawTextFields
        // hides the inspector fields too.
        if (selectedPlayer == null || selectedPlayer.isEmpty()) {
            String msg = "Select a player to configure.";
            this.field_146289_q.func_175063_a(msg, rightX + rightW / 2 - this.field_146289_q.func_78256_a(msg) / 2, rightY + rightH / 2 - 4, COL_SUBTEXT);
            return;
        }

        // Draw active header info
        int headX = rightX + 16;
        int headY = rightY + 10;
        SkinOverrideManager.OverrideData data = SkinOverrideManager.getActiveOverrides().get(selectedPlayer.toLowerCase());
        ResourceLocation currentHead = (data != null) ? data.loadedSkin : null;
        // The header face uses a UUID built from the name rather than the online player's profile
        // id. Without a loaded override, the face shown is that UUID's default skin.
        UUID uuid = UUID.nameUUIDFromBytes(selectedPlayer.getBytes());

        drawPlayerHead(currentHead, uuid, headX, headY, 32);

        String sectionTitle = (currentTab == TAB_SKINS ? "Skin Configuration: " : "Cape Configuration: ") + selectedPlayer;
        this.field_146289_q.func_175063_a(sectionTitle, headX + 40, headY + 3, COL_TEXT);
        
        // "Active" means a non-empty skin value on the skins tab, and a set overrideCape flag on
        // the capes tab.
        boolean hasActive = (currentTab == TAB_SKINS) ? (data != null && data.value != null && !data.value.isEmpty()) : (data != null && data.overrideCape);
        String statusStr = hasActive ? "Active Custom Override Applied" : "Default Vanilla Properties";
        this.field_146289_q.func_78276_b(statusStr, headX + 40, headY + 19, hasActive ? COL_SUCCESS : COL_SUBTEXT);

        // Header underline inside inspector
        func_73734_a(rightX + 16, headY + 38, rightX + rightW - 16, headY + 39, COL_DIVIDER);

        // Source input
        int labelY1 = rightY + 52;
        String field1Label = (currentTab == TAB_SKINS) ? "Skin Source (Username / URL / File Path)" : "Cape Source (.png / .gif / URL / File Path)";
        this.field_146289_q.func_78276_b(field1Label, rightX + 16, labelY1, COL_SUBTEXT);

        int f1Y = rightY + 66;
        GuiTextField activeField1 = (currentTab == TAB_SKINS) ? fieldSkinSource : fieldCapeSource;
        
        // Input border, highlighted while focused
        int f1Border = (activeField1 != null && activeField1.func_146206_l()) ? (currentTab == TAB_CAPES ? COL_VIOLET : COL_CYAN) : COL_DIVIDER;
        // The frame spans f1Y - 1 to f1Y + 19, surrounding the 16-pixel-high source field created
        // at rightY + 68. The frame takes the tab colour while that field has focus.
        func_73734_a(rightX + 14, f1Y - 1, rightX + rightW - 14, f1Y + 19, f1Border);
        func_73734_a(rightX + 15, f1Y, rightX + rightW - 15, f1Y + 18, 0xFF0B0F19);

        if (currentTab == TAB_SKINS) {
            // Slim/Steve selector
            int labelY2 = rightY + 92;
            this.field_146289_q.func_78276_b("Skin Arm Model Format", rightX + 16, labelY2, COL_SUBTEXT);
            // The toggle button covers the same rectangle as fieldSkinType at rightY + 106.
            // func_73864_a treats a click anywhere in it as a toggle.
            int f2Y = rightY + 106;
            
            String modelLabel = isSlimModel ? "👤 Arm Model: Slim (Alex - 3px Arms)" : "👤 Arm Model: Default (Steve - 4px Arms)";
            int bgCol = isSlimModel ? 0x668B5CF6 : COL_CARD;
            drawFlatButton(rightX + 14, f2Y, rightW - 28, 20, modelLabel, bgCol, COL_CARD_HOVER, isSlimModel ? COL_CYAN_LIGHT : COL_TEXT, mouseX, mouseY);
        }

        // --- Drag & Drop Distinctive Zone ---
        int dropY = rightY + 134;
        // The drop zone is only painted; nothing in this class hit-tests it. A dropped path is
        // handled by handleFileDrop.
        int dropW = rightW - 28;
        int dropH = 56;
        int dropX = rightX + 14;

        // Drop zone frame
        int dropBorder = (currentTab == TAB_CAPES) ? 0x668B5CF6 : 0x6606B6D4;
        func_73734_a(dropX, dropY, dropX + dropW, dropY + dropH, dropBorder);
        func_73734_a(dropX + 1, dropY + 1, dropX + dropW - 1, dropY + dropH - 1, 0xEE0F172A);

        String dropTitle = (currentTab == TAB_SKINS) ? "🖼️ DRAG & DROP SKIN FILE HERE" : "🎬 DRAG & DROP CAPE FILE (.PNG / .GIF)";
        int dropTitleCol = (currentTab == TAB_SKINS) ? COL_CYAN_LIGHT : COL_VIOLET;
        this.field_146289_q.func_175063_a(dropTitle, dropX + dropW / 2 - this.field_146289_q.func_78256_a(dropTitle) / 2, dropY + 14, dropTitleCol);
        String dropSub = "Drop any file from your computer to set it instantly!";
        this.field_146289_q.func_78276_b(dropSub, dropX + dropW / 2 - this.field_146289_q.func_78256_a(dropSub) / 2, dropY + 30, COL_SUBTEXT);

        // Inspector Actions (Button bar at bottom of inspector)
        int btnY = rightY + 200;
        // The action row sits at rightY + 200. Apply spans 14 to 144 and the source selector 152
        // to 262 from rightX. Clear spans from rightW - 90 to rightW - 14.
        drawFlatButton(rightX + 14, btnY, 130, 24, "▶ Apply Override", COL_SUCCESS, 0xCC10B981, COL_TEXT, mouseX, mouseY);
        drawFlatButton(rightX + 152, btnY, 110, 24, "Source: " + SOURCE_TYPE_LABELS[skinSourceType], COL_CARD, COL_CARD_HOVER, COL_TEXT, mouseX, mouseY);

        // Clear is drawn only when an override exists. The click handler checks the same
        // condition, so the hidden button cannot be clicked.
        if (data != null) {
            drawFlatButton(rightX + rightW - 90, btnY, 76, 24, "× Clear", COL_DANGER, 0xCCEF4444, COL_TEXT, mouseX, mouseY);
        }
    }

    /**
     * Two 160-wide buttons sit 8 pixels either side of the panel's centre, 28 pixels above its
     * bottom. The bottom-bar hit tests in func_73864_a repeat these numbers.
     */
    private void drawBottomBar(int mouseX, int mouseY) {
        int btnW = 160;
        int btnH = 22;
        int btnY = this.panelY + this.panelH - 28;

        int b1X = this.panelX + (this.panelW / 2) - btnW - 8;
        int b2X = this.panelX + (this.panelW / 2) + 8;

        drawFlatButton(b1X, btnY, btnW, btnH, "Open library", COL_CARD, COL_CARD_HOVER, COL_CYAN_LIGHT, mouseX, mouseY);
        drawFlatButton(b2X, btnY, btnW, btnH, "Done", COL_CARD, COL_CARD_HOVER, COL_TEXT, mouseX, mouseY);
    }

    /**
     * Draws the search field always, and the current tab's inspector fields only while a player is
     * selected. Clicks, keys and ticks use the same conditions, so a field that is not drawn never
     * receives input.
     */
    private void drawTextFields(int mouseX, int mouseY, float partialTicks) {
        if (this.fieldSearch != null) this.fieldSearch.func_146194_f();
        
        if (this.selectedPlayer != null) {
            if (currentTab == TAB_SKINS) {
                if (this.fieldSkinSource != null) this.fieldSkinSource.func_146194_f();
                if (this.fieldSkinType != null) this.fieldSkinType.func_146194_f();
            } else {
                if (this.fieldCapeSource != null) this.fieldCapeSource.func_146194_f();
            }
        }
    }

    // --- Library Modal Overlay ---
    private void drawLibraryModal(int mouseX, int mouseY) {
        // Darkens the whole screen, then centres a 520x340 box on the screen regardless of the
        // panel bounds. The click handler and updateScrollbarDragging recompute mX and mY with the
        // same formula.
        func_73734_a(0, 0, this.field_146294_l, this.field_146295_m, 0x88000000);

        int mW = 520;
        int mH = 340;
        int mX = this.field_146294_l / 2 - mW / 2;
        int mY = this.field_146295_m / 2 - mH / 2;

        func_73734_a(mX - 1, mY - 1, mX + mW + 1, mY + mH + 1, COL_CYAN);
        func_73734_a(mX, mY, mX + mW, mY + mH, COL_PANEL);

        // Header text
        String libTitle = currentTab == TAB_SKINS ? "Skin Presets Library" : "Cape Presets Library";
        this.field_146289_q.func_175063_a(libTitle, mX + 16, mY + 14, COL_CYAN_LIGHT);

        // Close X button
        boolean xHover = mouseX >= mX + mW - 24 && mouseX < mX + mW - 8 && mouseY >= mY + 10 && mouseY < mY + 26;
        this.field_146289_q.func_78276_b("×", mX + mW - 20, mY + 12, xHover ? COL_DANGER : COL_SUBTEXT);

        // Render list of libraries (filtered by active tab)
        List<SkinOverrideManager.LibraryItem> allItems = SkinOverrideManager.getLibraryItems();
        List<SkinOverrideManager.LibraryItem> items = new ArrayList<SkinOverrideManager.LibraryItem>();
        for (SkinOverrideManager.LibraryItem it : allItems) {
            boolean isCape = "CAPE".equalsIgnoreCase(it.category);
            // The capes tab shows only items whose category is "CAPE". The skins tab shows every
            // other item, including one with a null category, because the comparison treats null
            // as not "CAPE".
            if ((currentTab == TAB_SKINS && isCape) || (currentTab == TAB_CAPES && !isCape)) {
                continue;
            }
            items.add(it);
        }
        int listX = mX + 16;
        int listY = mY + 40;
        int listW = mW - 32;
        int listH = mH - 85;

        if (items.isEmpty()) {
            String empty = "No " + (currentTab == TAB_CAPES ? "cape" : "skin") + " presets saved yet.";
            this.field_146289_q.func_175063_a(empty, listX + listW / 2 - this.field_146289_q.func_78256_a(empty) / 2, listY + listH / 2 - 4, COL_SUBTEXT);
        } else {
            // Library rows are 46 pixels tall, while the wheel still moves in steps of ITEM_HEIGHT
            // (44).
            int itemH = 46;
            int totalH = items.size() * itemH;
            // Example: listH = 340 - 85 = 255. Eight items give totalH = 368, so maxScroll = 113.
            int maxScroll = Math.max(0, totalH - listH);
            libScrollOffset = Math.max(0, Math.min(libScrollOffset, maxScroll));

            int yDraw = listY - libScrollOffset;
            for (int i = 0; i < items.size(); i++) {
                SkinOverrideManager.LibraryItem item = items.get(i);
                int itemY = yDraw + i * itemH;

                if (itemY + itemH < listY || itemY > listY + listH) continue;

                boolean hovered = mouseX >= listX && mouseX < listX + listW && mouseY >= itemY && mouseY < itemY + itemH;
                func_73734_a(listX, itemY + 2, listX + listW, itemY + itemH - 2, hovered ? COL_CARD_HOVER : COL_CARD);

                if (currentTab == TAB_CAPES) {
                    // Cape rows use a 20x30 thumbnail and put their text at x + 40; skin rows use
                    // a 32-pixel face and put their text at x + 50.
                    drawCapePreviewThumbnail(item, listX + 10, itemY + 7, 20, 30);
                    this.field_146289_q.func_175063_a(item.name != null ? item.name : "Cape Preset", listX + 40, itemY + 8, COL_TEXT);
                    this.field_146289_q.func_78276_b(getShortName(item.value), listX + 40, itemY + 22, COL_SUBTEXT);
                } else {
                    drawSkinPreviewThumbnail(item, listX + 10, itemY + 6, 32);
                    this.field_146289_q.func_175063_a(item.name != null ? item.name : "Skin Preset", listX + 50, itemY + 8, COL_TEXT);
                    this.field_146289_q.func_78276_b(getShortName(item.value), listX + 50, itemY + 22, COL_SUBTEXT);
                }

                // Button Row mapped to the right of each item
                int deleteX = listX + listW - 36;
                // Delete sits 36 pixels from the list's right edge, and Apply 78 pixels left of
                // Delete, both 11 pixels below the row top. The click handler uses the same
                // offsets and widths (72 and 28).
                int applyX = deleteX - 78;
                int btnY = itemY + 11;

                drawFlatButton(applyX, btnY, 72, 20, "▶ Apply", COL_CARD, COL_CARD_HOVER, COL_CYAN_LIGHT, mouseX, mouseY);
                drawFlatButton(deleteX, btnY, 28, 20, "×", 0x66EF4444, COL_DANGER, COL_TEXT, mouseX, mouseY);
            }
        }

        // Bottom modal buttons
        int addY = mY + mH - 34;
        // Save spans mX + 16 to mX + 156 and Add spans mX + 168 to mX + 328, both 34 pixels above
        // the modal's bottom. These are the ranges func_73864_a tests.
        drawFlatButton(mX + 16, addY, 140, 22, "＋ Save Current", COL_SUCCESS, 0xCC10B981, COL_TEXT, mouseX, mouseY);
        drawFlatButton(mX + 168, addY, 160, 22, "＋ Add Custom Preset", COL_CARD, COL_CARD_HOVER, COL_CYAN_LIGHT, mouseX, mouseY);
    }

    /**
     * Frames a w by h box. Once a preview texture exists, it draws that texture's 10x16 region at
     * (1, 1) on a 64x32 sheet, scaled to fill the box; at 20x30 that is 2x across and 1.875x down.
     * Until then it centres the word CAPE.
     */
    private void drawCapePreviewThumbnail(SkinOverrideManager.LibraryItem item, int x, int y, int w, int h) {
        func_73734_a(x - 1, y - 1, x + w + 1, y + h + 1, COL_CYAN);
        // Dark empty canvas
        func_73734_a(x, y, x + w, y + h, 0xFF111622);

        ResourceLocation capeLoc = getLibraryItemTexture(item);
        if (capeLoc != null) {
            this.field_146297_k.func_110434_K().func_110577_a(capeLoc);
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            // Cape front face is 10x16 at (1, 1) on a 64x32 texture, scaled to w x h
            func_152125_a(x, y, 1.0F, 1.0F, 10, 16, w, h, 64.0F, 32.0F);
        } else {
            this.field_146289_q.func_175063_a("CAPE", x + w / 2 - this.field_146289_q.func_78256_a("CAPE") / 2, y + h / 2 - 4, COL_CYAN_LIGHT);
        }
    }

    /**
     * While the preview is missing, the face is the default skin chosen by a UUID built from
     * targetPlayer, or from "Steve" when targetPlayer is null.
     */
    private void drawSkinPreviewThumbnail(SkinOverrideManager.LibraryItem item, int x, int y, int size) {
        UUID uuid = UUID.nameUUIDFromBytes((item.targetPlayer != null ? item.targetPlayer : "Steve").getBytes());
        ResourceLocation skinLoc = getLibraryItemTexture(item);
        drawPlayerHead(skinLoc, uuid, x, y, size);
    }

    /**
     * Returns the item's preview texture if it has one. Otherwise, for a non-blank value, it
     * starts a background load unless one is flagged as running, and returns null so callers draw
     * a placeholder. The worker reads the value as a local file if a file exists at that path, or
     * else as an http or https URL. It prepares a cape image with
     * AnimatedCapeManager.formatCapeFrame and any other image with
     * SkinCompatUtil.processSkinTransparency. Texture creation is then passed to func_152344_a in
     * a Runnable that stores previewLoc on the item.
     */
    private ResourceLocation getLibraryItemTexture(final SkinOverrideManager.LibraryItem item) {
        if (item == null) return null;
        if (item.previewLoc != null) return item.previewLoc;
        if (item.value == null || item.value.trim().isEmpty()) return null;

        if (!item.loadingPreview) {
            // The flag is set before submitting, so draws on later frames do not queue another
            // load while this one is pending.
            item.loadingPreview = true;
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if ("CAPE".equalsIgnoreCase(item.category)) {
                            BufferedImage capeImg = null;
                            File file = new File(item.value);
                            // A local path takes precedence. A value that is neither an existing
                            // file nor an http or https address leaves the image null, and no
                            // texture is registered.
                            if (file.exists()) {
                                capeImg = ImageIO.read(file);
                            } else if (item.value.startsWith("http://") || item.value.startsWith("https://")) {
                                capeImg = ImageIO.read(new URL(item.value));
                            }

                            if (capeImg != null) {
                                final BufferedImage formatted = AnimatedCapeManager.formatCapeFrame(capeImg);
                                Minecraft.func_71410_x().func_152344_a(new Runnable() {
                                    @Override
                                    public void run() {
                                        DynamicTexture tex = new DynamicTexture(formatted);
                                        // The texture name comes from the absolute hash of the
                                        // value, so items with equal values register under the
                                        // same name.
                                        item.previewLoc = Minecraft.func_71410_x().func_110434_K().func_110578_a("skinoverrides/lib_preview/" + Math.abs(item.value.hashCode()), tex);
                                        item.loadingPreview = false;
                                    }
                                });
                            }
                        } else {
                            BufferedImage skinImg = null;
                            File file = new File(item.value);
                            if (file.exists()) {
                                skinImg = ImageIO.read(file);
                            } else if (item.value.startsWith("http://") || item.value.startsWith("https://")) {
                                skinImg = ImageIO.read(new URL(item.value));
                            }

                            if (skinImg != null) {
                                final BufferedImage processed = SkinCompatUtil.processSkinTransparency(skinImg);
                                Minecraft.func_71410_x().func_152344_a(new Runnable() {
                                    @Override
                                    public void run() {
                                        DynamicTexture tex = new DynamicTexture(processed);
                                        item.previewLoc = Minecraft.func_71410_x().func_110434_K().func_110578_a("skinoverrides/lib_preview/" + Math.abs(item.value.hashCode()), tex);
                                        item.loadingPreview = false;
                                    }
                                });
                            }
                        }
                    } catch (Throwable t) {
                        // Read failures are printed and otherwise ignored. No texture is set, so
                        // the placeholder remains.
                        t.printStackTrace();
                    } finally {
                        // Clears the flag on the worker as soon as the job ends, which can be
                        // before the queued Runnable has stored previewLoc. Until previewLoc
                        // appears, later frames may submit the item again.
                        item.loadingPreview = false;
                    }
                }
            });
        }
        return null; // Will draw placeholder until loaded
    }


    /**
     * Draws a 1-pixel border, then the fill inset by one pixel. Both switch to hover colours while
     * the mouse is inside the half-open box from x to x + w and from y to y + h. The click
     * handler's tests use the same half-open bounds. The label is centred horizontally at y + h /
     * 2 - 4.
     */
    private void drawFlatButton(int x, int y, int w, int h, String label, int bgCol, int hoverBgCol, int textCol, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int color = hovered ? hoverBgCol : bgCol;
        int borderCol = hovered ? COL_CYAN : COL_DIVIDER;

        // Flat button style background stroke
        func_73734_a(x, y, x + w, y + h, borderCol);
        func_73734_a(x + 1, y + 1, x + w - 1, y + h - 1, color);

        this.field_146289_q.func_175063_a(label, x + w / 2 - this.field_146289_q.func_78256_a(label) / 2, y + h / 2 - 4, textCol);
    }

    // --- Interactions / Events ---

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Handles a click in priority order, returning at the first hit. First comes field focus
        // for any button; after that, for the left button only: the list scrollbar strip, the
        // modal (which absorbs every left click while open), the tabs, list rows, the add button,
        // inspector buttons and the bottom bar. Each hit test recomputes the geometry of the
        // matching draw method.
        super.func_73864_a(mouseX, mouseY, mouseButton);

        // Field focus is handled before the button check, so right and middle clicks also move
        // focus between fields.
        if (fieldSearch != null) fieldSearch.func_146192_a(mouseX, mouseY, mouseButton);
        
        // Let inspector fields intercept their clicks/focus
        if (selectedPlayer != null) {
            if (currentTab == TAB_SKINS) {
                if (fieldSkinSource != null) fieldSkinSource.func_146192_a(mouseX, mouseY, mouseButton);
                if (fieldSkinType != null) fieldSkinType.func_146192_a(mouseX, mouseY, mouseButton);
            } else {
                if (fieldCapeSource != null) fieldCapeSource.func_146192_a(mouseX, mouseY, mouseButton);
            }
        }

        if (mouseButton != 0) return;

        // 1. Scrollbar drag detection
        if (!showLibraryModal && mouseX >= leftListX + leftListW - SCROLLBAR_W - 8 && mouseX <= leftListX + leftListW + 2 && mouseY >= leftListY && mouseY <= leftListY + leftListH) {
            // The strip runs from leftListX + 223 to leftListX + 237 over the list's height. A
            // press there starts a drag and returns before row selection. When the rows fit,
            // updateScrollbarDragging leaves the offset unchanged.
            isDraggingListScrollbar = true;
            updateScrollbarDragging(mouseX, mouseY);
            return;
        }

        if (showLibraryModal) {
            int mW = 520;
            int mH = 340;
            int mX = this.field_146294_l / 2 - mW / 2;
            int mY = this.field_146295_m / 2 - mH / 2;
            
            // Re-calculate inner list bounds to check scrollbar drag
            int listX = mX + 16;
            int listY = mY + 40;
            int listW = mW - 32;
            int listH = mH - 85;

            // The library strip, from listX + 476 to listX + 490, is tested before the modal's
            // buttons and rows.
            if (mouseX >= listX + listW - SCROLLBAR_W - 8 && mouseX <= listX + listW + 2 && mouseY >= listY && mouseY <= listY + listH) {
                isDraggingLibScrollbar = true;
                updateScrollbarDragging(mouseX, mouseY);
                return;
            }

            // X Close Modal
            if (mouseX >= mX + mW - 24 && mouseX < mX + mW - 8 && mouseY >= mY + 10 && mouseY < mY + 26) {
                // Uses the same 16x16 box as the hover test for the close mark in
                // drawLibraryModal.
                showLibraryModal = false;
                return;
            }

            // Save Current preset
            int addY = mY + mH - 34;
            // Saves the current tab's typed text, or the stored override's value for that tab when
            // the field is blank. The entry is stored with method "FILE", skin type "default" and
            // a category chosen by tab. Example: on the capes tab with a blank field and a stored
            // capeValue "cape.gif", it saves "<name> Cape" pointing at cape.gif.
            if (mouseX >= mX + 16 && mouseX < mX + 156 && mouseY >= addY && mouseY < addY + 22) {
                GuiTextField activeSrc = (currentTab == TAB_SKINS) ? fieldSkinSource : fieldCapeSource;
                String val = activeSrc != null ? activeSrc.func_146179_b().trim() : "";

                // Fall back to the currently active override if the input field is empty
                SkinOverrideManager.OverrideData active = (selectedPlayer != null) 
                        ? SkinOverrideManager.getActiveOverrides().get(selectedPlayer.toLowerCase()) 
                        : null;
                if (val.isEmpty() && active != null) {
                    val = (currentTab == TAB_SKINS) ? active.value : active.capeValue;
                }

                if (selectedPlayer != null && val != null && !val.isEmpty()) {
                    String cat = (currentTab == TAB_CAPES) ? "CAPE" : "SKIN";
                    String name = selectedPlayer + (currentTab == TAB_CAPES ? " Cape" : " Skin");
                    SkinOverrideManager.addLibraryItem(name, selectedPlayer, "FILE", val, "default", cat);
                    showNotif("Saved " + cat.toLowerCase() + " preset to Library!", true);
                } else {
                    showNotif("No active " + (currentTab == TAB_CAPES ? "cape" : "skin") + " to save!", false);
                }
                return;
            }

            // Add Custom Preset
            if (mouseX >= mX + 168 && mouseX < mX + 328 && mouseY >= addY && mouseY < addY + 22) {
                // Only closes the modal and shows a hint. No library entry is created here.
                showLibraryModal = false;
                showNotif("Drop a file or type URL/player name in the inspector to save!", true);
                return;
            }

            // Iterate library items (check Apply / Delete clicks)
            List<SkinOverrideManager.LibraryItem> allItems = SkinOverrideManager.getLibraryItems();
            // Rebuilds the same filtered list as drawLibraryModal, so index i matches the drawn
            // row. libScrollOffset was clamped during the last draw.
            List<SkinOverrideManager.LibraryItem> items = new ArrayList<SkinOverrideManager.LibraryItem>();
            for (SkinOverrideManager.LibraryItem it : allItems) {
                boolean isCape = "CAPE".equalsIgnoreCase(it.category);
                if ((currentTab == TAB_SKINS && isCape) || (currentTab == TAB_CAPES && !isCape)) {
                    continue;
                }
                items.add(it);
            }
            int itemH = 46;
            int yDraw = listY - libScrollOffset;
            for (int i = 0; i < items.size(); i++) {
                int itemY = yDraw + i * itemH;
                if (itemY + itemH < listY || itemY > listY + listH) continue;

                int deleteX = listX + listW - 36;
                int applyX = deleteX - 78;
                int btnY = itemY + 11;

                SkinOverrideManager.LibraryItem item = items.get(i);

                // Apply button
                if (mouseX >= applyX && mouseX < applyX + 72 && mouseY >= btnY && mouseY < btnY + 20) {
                    // Keeps the other tab's value and the cape flag from the stored override, and
                    // replaces only the current tab's value. On the capes tab it also sets
                    // overrideCape. The type comes from detectSourceType, and the skin type passed
                    // is always "default".
                    if (selectedPlayer != null) {
                        SkinOverrideManager.OverrideData existing = SkinOverrideManager.getActiveOverrides().get(selectedPlayer.toLowerCase());
                        String skinVal = existing != null ? existing.value : "";
                        String capeVal = existing != null ? existing.capeValue : "";
                        boolean ovCape = existing != null && existing.overrideCape;

                        if (currentTab == TAB_SKINS) {
                            skinVal = item.value;
                        } else {
                            capeVal = item.value;
                            ovCape = true;
                        }

                        String type = detectSourceType(skinVal, capeVal);
                        SkinOverrideManager.addOverride(selectedPlayer, type, skinVal, "default", ovCape, capeVal);
                        updateFieldsFromSelectedPlayer();
                        showNotif("Applied preset to " + selectedPlayer + "!", true);
                        showLibraryModal = false;
                    }
                    return;
                }

                // Delete button
                if (mouseX >= deleteX && mouseX < deleteX + 28 && mouseY >= btnY && mouseY < btnY + 20) {
                    // Deletes without asking for confirmation. The next draw rebuilds the list,
                    // and the clamp pulls libScrollOffset back if the list got shorter.
                    SkinOverrideManager.removeLibraryItem(item);
                    showNotif("Deleted preset from Library!", true);
                    return;
                }
            }
            return; // All clicks inside modal absorbed
        }

        // 2. Top tabs
        int tabW = 180;
        // Same geometry as drawTopHeaderTabs. Switching tabs refreshes the fields from the stored
        // override.
        int tabH = 24;
        int tab1X = this.panelX + (this.panelW / 2) - tabW - 4;
        int tab2X = this.panelX + (this.panelW / 2) + 4;
        int tabY = this.panelY + 6;

        if (mouseX >= tab1X && mouseX < tab1X + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
            currentTab = TAB_SKINS;
            updateFieldsFromSelectedPlayer();
            return;
        }
        if (mouseX >= tab2X && mouseX < tab2X + tabW && mouseY >= tabY && mouseY < tabY + tabH) {
            currentTab = TAB_CAPES;
            updateFieldsFromSelectedPlayer();
            return;
        }

        // 3. Select player from left list
        if (mouseX >= leftListX + 4 && mouseX < leftListX + leftListW - 4 && mouseY >= leftListY && mouseY < leftListY + leftListH) {
            // Re-calculate exact list to click
            List<NetworkPlayerInfo> online = (this.field_146297_k.func_147114_u() != null && this.field_146297_k.func_147114_u().func_175106_d() != null) 
                    ? new ArrayList<NetworkPlayerInfo>(this.field_146297_k.func_147114_u().func_175106_d()) 
                    : new ArrayList<NetworkPlayerInfo>();
            // Rebuilds the names exactly as drawLeftPlayerList orders them, with online matches
            // first and then unlisted override keys, so the index matches the drawn row.
            Set<String> processedNames = new HashSet<String>();
            List<String> playerNames = new ArrayList<String>();
            String query = fieldSearch.func_146179_b().trim().toLowerCase();

            for (NetworkPlayerInfo info : online) {
                if (info == null || info.func_178845_a() == null) continue;
                String pName = info.func_178845_a().getName();
                if (pName == null || pName.isEmpty()) continue;
                if (!query.isEmpty() && !pName.toLowerCase().contains(query)) continue;
                processedNames.add(pName.toLowerCase());
                playerNames.add(pName);
            }

            for (String pName : SkinOverrideManager.getActiveOverrides().keySet()) {
                if (processedNames.contains(pName.toLowerCase())) continue;
                if (!query.isEmpty() && !pName.toLowerCase().contains(query)) continue;
                playerNames.add(pName);
            }

            int yDraw = leftListY - listScrollOffset;
            for (int i = 0; i < playerNames.size(); i++) {
                int itemY = yDraw + i * ITEM_HEIGHT;
                if (itemY + ITEM_HEIGHT < leftListY || itemY > leftListY + leftListH) continue;

                // Only the vertical position is compared here; the enclosing test has already
                // limited x to the list's width.
                if (mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT) {
                    selectedPlayer = playerNames.get(i);
                    updateFieldsFromSelectedPlayer();
                    return;
                }
            }
        }

        // 4. Add Custom Player (+ button next to search)
        int sx = leftListX + 4;
        int sy = this.panelY + 38;
        int sw = leftListW - 32;
        int addBtnX = sx + sw + 4;

        // Selects the typed name even when no row exists for it. The name appears in the list only
        // after an override is stored under it, because offline rows come only from the override
        // map.
        if (mouseX >= addBtnX && mouseX < addBtnX + 20 && mouseY >= sy && mouseY < sy + 20) {
            String newPlayer = fieldSearch.func_146179_b().trim();
            if (!newPlayer.isEmpty()) {
                selectedPlayer = newPlayer;
                updateFieldsFromSelectedPlayer();
                showNotif("Selected player: " + selectedPlayer, true);
            } else {
                showNotif("Type a player name in search box to add!", false);
            }
            return;
        }

        // 5. Right Inspector interactions
        if (selectedPlayer != null) {
            if (currentTab == TAB_SKINS) {
                // Skin arm model toggle
                int f2Y = rightY + 106;
                // Flips only the local flag and the field text. Nothing is stored until Apply
                // reads fieldSkinType.
                if (mouseX >= rightX + 14 && mouseX < rightX + rightW - 14 && mouseY >= f2Y && mouseY < f2Y + 20) {
                    isSlimModel = !isSlimModel;
                    if (fieldSkinType != null) fieldSkinType.func_146180_a(isSlimModel ? "slim" : "default");
                    showNotif("Model set to " + (isSlimModel ? "Slim (Alex 3px)" : "Default (Steve 4px)"), true);
                    return;
                }
            }

            // Apply Override Button
            int btnY = rightY + 200;
            if (mouseX >= rightX + 14 && mouseX < rightX + 144 && mouseY >= btnY && mouseY < btnY + 24) {
                applyOverrideForm();
                return;
            }

            // Cycle Source Type button
            if (mouseX >= rightX + 152 && mouseX < rightX + 262 && mouseY >= btnY && mouseY < btnY + 24) {
                // Cycles 0 to 1 to 2 and back to 0. The chosen mode takes effect only in
                // detectSourceType on the next apply.
                skinSourceType = (skinSourceType + 1) % SOURCE_TYPE_LABELS.length;
                return;
            }

            // Clear Button
            SkinOverrideManager.OverrideData data = SkinOverrideManager.getActiveOverrides().get(selectedPlayer.toLowerCase());
            // The same existence check as the draw, so the Clear area does nothing when no
            // override is stored.
            if (data != null && mouseX >= rightX + rightW - 90 && mouseX < rightX + rightW - 14 && mouseY >= btnY && mouseY < btnY + 24) {
                SkinOverrideManager.removeOverride(selectedPlayer);
                updateFieldsFromSelectedPlayer();
                showNotif("Cleared override for " + selectedPlayer, true);
                return;
            }
        }

        // 6. Bottom Bar
        int btnW = 160;
        // The Open-library and Done rectangles repeat the numbers in drawBottomBar.
        int btnH = 22;
        int bY = this.panelY + this.panelH - 28;
        int b1X = this.panelX + (this.panelW / 2) - btnW - 8;
        int b2X = this.panelX + (this.panelW / 2) + 8;

        if (mouseX >= b1X && mouseX < b1X + btnW && mouseY >= bY && mouseY < bY + btnH) {
            showLibraryModal = true;
            return;
        }
        if (mouseX >= b2X && mouseX < b2X + btnW && mouseY >= bY && mouseY < bY + btnH) {
            this.field_146297_k.func_147108_a(null); // Close GUI
            return;
        }
    }

    /**
     * Merges the current tab's trimmed input into the stored override for the selected name. Empty
     * input keeps the stored value, the capes tab always sets overrideCape, and the skin type
     * comes from fieldSkinType on either tab. Example: on the capes tab with stored skin "a.png"
     * and input "cape.gif", it stores skin "a.png", cape "cape.gif" and overrideCape true. The
     * type is decided from "a.png", since detectSourceType looks at the skin value first.
     */
    private void applyOverrideForm() {
        if (selectedPlayer == null || selectedPlayer.isEmpty()) return;

        String inputVal = (currentTab == TAB_SKINS) ? 
                (fieldSkinSource != null ? fieldSkinSource.func_146179_b().trim() : "") :
                (fieldCapeSource != null ? fieldCapeSource.func_146179_b().trim() : "");

        // An emptied type field falls back to "default", matching the field's starting text.
        String skinType = fieldSkinType != null ? fieldSkinType.func_146179_b().trim() : "default";
        if (skinType.isEmpty()) skinType = "default";

        SkinOverrideManager.OverrideData existing = SkinOverrideManager.getActiveOverrides().get(selectedPlayer.toLowerCase());
        String skinVal = existing != null && existing.value != null ? existing.value : "";
        String capeVal = existing != null && existing.capeValue != null ? existing.capeValue : "";
        boolean ovCape = existing != null && existing.overrideCape;

        if (currentTab == TAB_SKINS) {
            if (!inputVal.isEmpty()) skinVal = inputVal;
        } else {
            if (!inputVal.isEmpty()) capeVal = inputVal;
            ovCape = true; // Capes tab triggers custom cape override
        }

        // At least something must be present
        if (skinVal.isEmpty() && capeVal.isEmpty()) {
            // Only the case where both values are empty is rejected. On the capes tab with no
            // stored override and blank input, ovCape is true, but the call still stops here.
            showNotif("Please enter a skin or cape source first!", false);
            return;
        }

        String type = detectSourceType(skinVal, capeVal);
        SkinOverrideManager.addOverride(selectedPlayer, type, skinVal, skinType, ovCape, capeVal);
        showNotif("Applied override to " + selectedPlayer + "!", true);
        updateFieldsFromSelectedPlayer();
    }

    private String detectSourceType(String skinVal, String capeVal) {
        if (skinSourceType == 1) return "URL";
        if (skinSourceType == 2) return "USERNAME";

        // Detect via contents
        String check = !skinVal.isEmpty() ? skinVal : capeVal;
        if (check == null || check.trim().isEmpty()) return "USERNAME"; // fallback
        check = check.trim().toLowerCase();
        if (check.startsWith("http://") || check.startsWith("https://")) {
            return "URL";
        } else if (check.contains("\\") || check.contains("/") || check.endsWith(".png") || check.endsWith(".jpg") || check.endsWith(".gif")) {
            return "FILE";
        }
        return "USERNAME";
    }

    /**
     * Each wheel event moves one 44-pixel step, upward for a positive delta. The offset is clamped
     * at 0 here and at its maximum during the next draw, so scrolling past the end has no lasting
     * effect.
     */
    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        int delta = Mouse.getEventDWheel();
        if (delta != 0) {
            int scroll = delta > 0 ? -ITEM_HEIGHT : ITEM_HEIGHT;
            if (showLibraryModal) {
                libScrollOffset = Math.max(0, libScrollOffset + scroll);
            } else {
                listScrollOffset = Math.max(0, listScrollOffset + scroll);
            }
        }
    }

    /**
     * Escape closes the modal first when it is open; otherwise it closes the screen via
     * func_147108_a(null). All other keys go to the search field and to the inspector fields that
     * are currently drawn.
     */
    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        if (keyCode == Keyboard.KEY_ESCAPE) {
            if (showLibraryModal) {
                showLibraryModal = false;
                return;
            }
            this.field_146297_k.func_147108_a(null);
            return;
        }

        if (fieldSearch != null) fieldSearch.func_146201_a(typedChar, keyCode);
        if (selectedPlayer != null) {
            if (currentTab == TAB_SKINS) {
                if (fieldSkinSource != null) fieldSkinSource.func_146201_a(typedChar, keyCode);
                if (fieldSkinType != null) fieldSkinType.func_146201_a(typedChar, keyCode);
            } else {
                if (fieldCapeSource != null) fieldCapeSource.func_146201_a(typedChar, keyCode);
            }
        }
    }

    /**
     * Ticks the same set of fields that drawTextFields draws.
     */
    @Override
    public void func_73876_c() {
        if (fieldSearch != null) fieldSearch.func_146178_a();
        if (selectedPlayer != null) {
            if (currentTab == TAB_SKINS) {
                if (fieldSkinSource != null) fieldSkinSource.func_146178_a();
                if (fieldSkinType != null) fieldSkinType.func_146178_a();
            } else {
                if (fieldCapeSource != null) fieldCapeSource.func_146178_a();
            }
        }
    }

    /**
     * A left-button drag re-runs the scrollbar mapping. It has an effect only while one of the
     * drag flags set by a press on a strip is true.
     */
    @Override
    protected void func_146273_a(int mouseX, int mouseY, int clickedMouseButton, long timeSinceLastClick) {
        super.func_146273_a(mouseX, mouseY, clickedMouseButton, timeSinceLastClick);
        if (clickedMouseButton == 0) {
            updateScrollbarDragging(mouseX, mouseY);
        }
    }

    /**
     * Releasing the left button ends both drags. Later drags then leave the offsets alone until a
     * new press on a strip.
     */
    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        if (state == 0) {
            isDraggingListScrollbar = false;
            isDraggingLibScrollbar = false;
        }
    }

    /**
     * Inverts the thumb placement so that the thumb's centre follows the mouse. The list half uses
     * listEntriesCount from the last draw; the library half rebuilds the filtered items, because
     * the modal stores no count.
     */
    private void updateScrollbarDragging(int mouseX, int mouseY) {
        if (isDraggingListScrollbar) {
            int totalH = listEntriesCount * ITEM_HEIGHT;
            int maxScroll = Math.max(0, totalH - leftListH);
            if (maxScroll > 0) {
                int sbH = Math.max(20, leftListH * leftListH / totalH);
                // Example: with totalH 880 and sbH 148, a mouse at leftListY + 181 gives relY =
                // (181 - 74) / 214 = 0.5, so the offset becomes round(0.5 * 518) = 259. Positions
                // past either end are clamped to 0 or maxScroll.
                float relY = (float)(mouseY - leftListY - sbH / 2) / (leftListH - sbH);
                listScrollOffset = Math.max(0, Math.min(maxScroll, Math.round(relY * maxScroll)));
            }
        }

        if (isDraggingLibScrollbar && showLibraryModal) {
            int mW = 520;
            int mH = 340;
            int mX = this.field_146294_l / 2 - mW / 2;
            int mY = this.field_146295_m / 2 - mH / 2;
            int listY = mY + 40;
            int listH = mH - 85;
            List<SkinOverrideManager.LibraryItem> allItems = SkinOverrideManager.getLibraryItems();
            List<SkinOverrideManager.LibraryItem> items = new ArrayList<SkinOverrideManager.LibraryItem>();
            for (SkinOverrideManager.LibraryItem it : allItems) {
                boolean isCape = "CAPE".equalsIgnoreCase(it.category);
                if ((currentTab == TAB_SKINS && isCape) || (currentTab == TAB_CAPES && !isCape)) {
                    continue;
                }
                items.add(it);
            }
            int itemH = 46;
            int totalH = items.size() * itemH;
            int maxScroll = Math.max(0, totalH - listH);
            if (maxScroll > 0) {
                // The same mapping with 46-pixel rows and the 255-pixel library viewport. Example:
                // 8 items give totalH 368 and sbH = 255 * 255 / 368 = 176.
                int sbH = Math.max(20, listH * listH / totalH);
                float relY = (float)(mouseY - listY - sbH / 2) / (listH - sbH);
                libScrollOffset = Math.max(0, Math.min(maxScroll, Math.round(relY * maxScroll)));
            }
        }
    }


    @Override
    public boolean func_73868_f() {
        return false;
    }

    /**
     * Clears both drag flags and unregisters the drop helper that func_73866_w_ registered.
     */
    @Override
    public void func_146281_b() {
        super.func_146281_b();
        this.isDraggingListScrollbar = false;
        this.isDraggingLibScrollbar = false;
        WinDragDropHelper.unregister();
    }

    /**
     * Puts the dropped path into the current tab's source field and sets the selector to
     * Auto/Local, so detectSourceType classifies the path by its contents. Nothing is stored until
     * Apply is clicked. When nothing is selected, it first selects the local player's name, but
     * unlike a list click it does not reload the fields from that player's stored override.
     */
    public void handleFileDrop(String filePath) {
        if (selectedPlayer == null && this.field_146297_k.field_71439_g != null) {
            selectedPlayer = this.field_146297_k.field_71439_g.func_70005_c_();
        }
        GuiTextField activeField = (currentTab == TAB_SKINS) ? fieldSkinSource : fieldCapeSource;
        if (activeField != null) {
            activeField.func_146180_a(filePath);
            skinSourceType = 0;
            showNotif("Loaded dropped file for " + selectedPlayer + "!", true);
        }
    }
}
