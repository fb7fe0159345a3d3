/*
 * Keeps per-player skin and cape overrides and a library of saved skins and capes, stores both as
 * JSON under the game config folder, and applies loaded textures onto the client's player-list
 * entries. init sets the file paths and then calls loadConfig, so it must run before any load or
 * save. Each add or remove changes the in-memory collections and then rewrites both files through
 * saveConfig. applyOverrides is called per pass: it starts a background load for an override that
 * is neither loaded nor loading, and on later passes it copies the loaded textures into the
 * matching NetworkPlayerInfo by reflection. Loads run on a small thread pool, and texture objects
 * are created inside Runnables handed to func_152344_a.
 */
package com.velnotra.skinoverrides.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velnotra.skinoverrides.util.ReflectionUtil;
import com.velnotra.skinoverrides.util.SkinCompatUtil;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SkinOverrideManager {
    /**
     * Pretty printing applies to both overrides.json and library.json, since saveConfig writes
     * both with this instance.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Three worker threads are shared by triggerLoad and by the extra skin and cape tasks that
     * loadFromUrl submits from inside a running task.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * These four paths are assigned only in init, so loadConfig and saveConfig depend on init
     * having run first.
     */
    private static File configDir;
    private static File overridesFile;
    private static File libraryFile;
    private static File skinsCacheDir;

    /**
     * Keys are always lower-cased player names, written that way by loadConfig and addOverride and
     * looked up that way by applyOverrides, so "Steve" and "steve" share one entry.
     */
    private static final Map<String, OverrideData> activeOverrides = new ConcurrentHashMap<String, OverrideData>();
    /**
     * Entries are unique by category plus case-insensitive value, enforced in loadConfig and
     * addLibraryItem, and insertion order is kept for index-based removal.
     */
    private static final List<LibraryItem> libraryItems = Collections.synchronizedList(new ArrayList<LibraryItem>());

    /**
     * Gson writes only the non-transient fields, so after a reload the texture locations and the
     * loading and loaded flags start empty and false, and the next applyOverrides pass loads the
     * entry again.
     */
    public static class OverrideData {
        public String playerName;
        /**
         * triggerLoad compares this to the exact upper-case strings, so a lower-case type read
         * from the file matches no loader.
         */
        public String type; // USERNAME, URL, FILE
        public String value; // the actual value depending on type (e.g. username itself, URL, or file path)
        public String skinType; // player model, e.g. "default"

        public boolean overrideCape;
        public String capeValue; // URL or file path of the cape
        public transient ResourceLocation loadedSkin;
        public transient ResourceLocation loadedCape;
        public transient boolean loading = false;
        public transient boolean loaded = false;
    }

    /**
     * Saved library entry; like OverrideData, the preview fields are transient and are never
     * written to library.json.
     */
    public static class LibraryItem {
        public String name;
        public String targetPlayer;
        public String type;

        public String value;

        public String skinType;
        public String category; // "SKIN", "CAPE"

        public transient ResourceLocation previewLoc;
        public transient boolean loadingPreview = false;
    }

    /**
     * Creates the config folder and its library subfolder if they are missing, migrates the older
     * folder's JSON files, then reads them into memory.
     */
    public static void init(File mcConfigDir) {
        configDir = new File(mcConfigDir, "skin_tweaks");
        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        // Migration logic: if old "skinoverrides" folder exists, copy its files to the new directory
        File oldDir = new File(mcConfigDir, "skinoverrides");
        // A file is copied only when it has no counterpart in the new folder, so an existing new
        // file is never overwritten by the old one.
        if (oldDir.exists()) {
            File oldOverrides = new File(oldDir, "overrides.json");
            File oldLibrary = new File(oldDir, "library.json");
            
            File newOverrides = new File(configDir, "overrides.json");
            File newLibrary = new File(configDir, "library.json");

            try {
                if (oldOverrides.exists() && !newOverrides.exists()) {
                    copyFileHelper(oldOverrides, newOverrides);
                }
                if (oldLibrary.exists() && !newLibrary.exists()) {
                    copyFileHelper(oldLibrary, newLibrary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        overridesFile = new File(configDir, "overrides.json");
        libraryFile = new File(configDir, "library.json");
        skinsCacheDir = new File(configDir, "library");

        if (!skinsCacheDir.exists()) {
            skinsCacheDir.mkdirs();
        }

        // Loading happens last so that overridesFile and libraryFile already point at the migrated
        // copies.
        loadConfig();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream; an empty source produces
     * an empty destination.
     */
    private static void copyFileHelper(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dest);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * The in-memory collections are replaced only when a file parses to non-null content, so a
     * missing, empty or malformed file keeps the current contents. A malformed overrides file is
     * printed and the library still loads.
     */
    public static void loadConfig() {
        try {
            // Load Overrides
            if (overridesFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(overridesFile));
                Map<String, OverrideData> loaded = null;
                try {
                    loaded = GSON.fromJson(reader, new TypeToken<Map<String, OverrideData>>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                reader.close();
                if (loaded != null) {
                    activeOverrides.clear();
                    for (Map.Entry<String, OverrideData> entry : loaded.entrySet()) {
                        // Lower-casing the keys here makes a hand-edited file with "Steve" as a
                        // key match the lookup in applyOverrides.
                        activeOverrides.put(entry.getKey().toLowerCase(), entry.getValue());
                    }
                }
            }

            // Load Library & migrate/classify old entries
            if (libraryFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(libraryFile));
                // Unlike the overrides block, a parse error here is not caught locally: the
                // finally closes the reader and the outer catch prints it, leaving libraryItems
                // untouched.
                List<LibraryItem> loaded;
                try {
                    loaded = GSON.fromJson(reader, new TypeToken<List<LibraryItem>>(){}.getType());
                } finally {
                    reader.close();
                }
                if (loaded != null) {
                    libraryItems.clear();
                    Set<String> seen = new HashSet<String>();
                    for (LibraryItem it : loaded) {
                        // Migrate old items that don't have a category
                        if (it.category == null || it.category.isEmpty()) {
                            // Example: name "Red Cape" or value "wings.gif" gives CAPE, while name
                            // "Alex" with value "alex.png" gives SKIN.
                            boolean isCape = (it.name != null && it.name.toLowerCase().contains("cape")) ||
                                             (it.value != null && it.value.toLowerCase().endsWith(".gif"));
                            it.category = isCape ? "CAPE" : "SKIN";
                        }
                        // Example: category "cape" with value "Capes/Red.PNG" gives key
                        // "CAPE:capes/red.png"; a later item with the same key is dropped, and the
                        // first one wins.
                        String key = it.category.toUpperCase() + ":" + (it.value != null ? it.value.toLowerCase() : "");
                        if (!seen.contains(key)) {
                            seen.add(key);
                            libraryItems.add(it);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites both files in full on every call; transient texture state is skipped, and any write
     * error is printed and not rethrown, so callers never learn that a save failed.
     */
    public static void saveConfig() {
        try {
            FileWriter writer = new FileWriter(overridesFile);
            GSON.toJson(activeOverrides, writer);
            writer.close();

            writer = new FileWriter(libraryFile);
            GSON.toJson(libraryItems, writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live map itself, so callers that change it directly must call saveConfig to
     * persist the change.
     */
    public static Map<String, OverrideData> getActiveOverrides() {
        return activeOverrides;
    }

    /**
     * Returns the live synchronized list, not a copy; changes made through it are seen by
     * saveConfig.
     */
    public static List<LibraryItem> getLibraryItems() {
        return libraryItems;
    }

    /**
     * type must be non-null because it is upper-cased, which lets "url" select the URL loader; an
     * existing override for the same name in any case is replaced.
     */
    public static void addOverride(String playerName, String type, String value, String skinType, boolean overrideCape, String capeValue) {
        OverrideData data = new OverrideData();
        data.playerName = playerName;
        data.type = type.toUpperCase();
        data.value = value;
        data.skinType = skinType;
        data.overrideCape = overrideCape;
        data.capeValue = capeValue;

        activeOverrides.put(playerName.toLowerCase(), data);
        saveConfig();

        // The load starts at once, even if the player is not currently listed, so textures may be
        // ready before applyOverrides first sees them.
        triggerLoad(data);
    }

    /**
     * Removes the stored entry and then resets every listed player whose name matches
     * case-insensitively.
     */
    public static void removeOverride(String playerName) {
        activeOverrides.remove(playerName.toLowerCase());
        saveConfig();

        // Force immediate reset on player info
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.func_147114_u() != null) {
            for (NetworkPlayerInfo info : mc.func_147114_u().func_175106_d()) {
                if (info.func_178845_a().getName().equalsIgnoreCase(playerName)) {
                    // These are the same four fields that applyOverrides writes, so clearing them
                    // drops the override textures from the entry.
                    ReflectionUtil.setField(info, "locationSkin", "field_178865_e", null);
                    ReflectionUtil.setField(info, "locationCape", "field_178862_f", null);
                    ReflectionUtil.setField(info, "skinType", "field_178863_g", null);
                    ReflectionUtil.setField(info, "playerTexturesLoaded", "field_178864_d", false);
                }
            }
        }
    }

    /**
     * A blank value is ignored, and a null category becomes SKIN; the category is upper-cased and
     * the value trimmed before the duplicate check.
     */
    public static void addLibraryItem(String name, String targetPlayer, String type, String value, String skinType, String category) {
        if (value == null || value.trim().isEmpty()) return;
        value = value.trim();
        category = category != null ? category.toUpperCase() : "SKIN";

        // Matching is case-insensitive on both fields, so adding "SKIN" with "A.png" after "skin"
        // with "a.png" is a no-op and does not save.
        for (LibraryItem existing : libraryItems) {
            if (category.equalsIgnoreCase(existing.category) && value.equalsIgnoreCase(existing.value)) {
                return; // already exists
            }
        }

        LibraryItem item = new LibraryItem();
        item.name = name;
        item.targetPlayer = targetPlayer;
        item.type = type.toUpperCase();
        item.value = value;
        item.skinType = skinType;
        item.category = category;
        libraryItems.add(item);
        saveConfig();
    }

    /**
     * Out-of-range indices are ignored, and the file is rewritten only when an item was actually
     * removed.
     */
    public static void removeLibraryItem(int index) {
        if (index >= 0 && index < libraryItems.size()) {
            libraryItems.remove(index);
            saveConfig();
        }
    }

    /**
     * Matching uses LibraryItem's identity equality, since equals is not overridden, so only the
     * same object instance is removed.
     */
    public static void removeLibraryItem(LibraryItem item) {
        if (item != null && libraryItems.contains(item)) {
            libraryItems.remove(item);
            saveConfig();
        }
    }

    /**
     * Does nothing until a player list exists. Each call only starts loads that are pending, and
     * textures finished by background tasks are applied on this or a later call.
     */
    public static void applyOverrides() {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.func_147114_u() == null) return;

        Collection<NetworkPlayerInfo> playerInfos = mc.func_147114_u().func_175106_d();
        for (NetworkPlayerInfo info : playerInfos) {
            String name = info.func_178845_a().getName().toLowerCase();
            OverrideData data = activeOverrides.get(name);
            if (data != null) {
                // The loading flag keeps this pass from resubmitting an entry that is still in
                // flight; see triggerLoad for when it is cleared.
                if (!data.loaded && !data.loading) {
                    triggerLoad(data);
                }
                // loaded alone is not enough to apply a skin: a URL override without a cape sets
                // loaded before its skin download finishes, so each write below checks its own
                // field.
                if (data.loaded || data.loadedCape != null || data.loadedSkin != null) {
                    // Captured before the skin field is overwritten, so the reference comparison
                    // below can tell whether this pass changed it.
                    ResourceLocation currentSkin = info.func_178837_g();
                    
                    // Apply skin
                    if (data.loadedSkin != null) {
                        ReflectionUtil.setField(info, "locationSkin", "field_178865_e", data.loadedSkin);
                    }
                    if (data.skinType != null) {
                        // The model string is written even when no skin texture has loaded, so a
                        // configured model applies on its own.
                        ReflectionUtil.setField(info, "skinType", "field_178863_g", data.skinType);
                    }

                    // Apply cape if override is enabled
                    if (data.overrideCape && data.loadedCape != null) {
                        ReflectionUtil.setCapeAllFields(info, data.loadedCape);
                    }

                    // Mark the player's textures as loaded
                    ReflectionUtil.setField(info, "playerTexturesLoaded", "field_178864_d", true);
                    
                    // Refresh rendering layers if texture has changed
                    if (currentSkin != data.loadedSkin) {
                        SkinCompatUtil.refresh3dSkinLayers(info);
                    }
                }
            }
        }
    }

    /**
     * loading is set before the task is submitted, so a second applyOverrides pass in between
     * cannot submit the same entry twice. It is cleared in finally, so an entry whose load ended
     * without setting loaded is submitted again on the next pass. That includes unknown types and
     * failed username lookups. A URL load ends in its own tasks, and always sets loaded, so loading
     * stays set for it.
     */
    private static void triggerLoad(final OverrideData data) {
        data.loading = true;
        EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // An unknown or null type runs no loader, so loaded stays false and the entry
                    // is resubmitted on every pass.
                    if ("USERNAME".equals(data.type)) {
                        loadFromUsername(data);
                    } else if ("URL".equals(data.type)) {
                        loadFromUrl(data);
                    } else if ("FILE".equals(data.type)) {
                        loadFromFile(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!"URL".equals(data.type)) data.loading = false;
                }
            }
        });
    }

    /**
     * Runs on a pool thread: it resolves the name to an id, fetches the profile, and reads the
     * first "textures" property. Any non-OK response or missing field returns early without
     * setting loaded, so triggerLoad's finally allows a retry on a later pass.
     */
    private static void loadFromUsername(OverrideData data) throws Exception {
        // 1. Query UUID
        String urlStr = System.getProperty("skinoverrides.apiUrl", "https://api.mojang.com") + "/users/profiles/minecraft/" + data.value;
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return;

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        JsonObject result = GSON.fromJson(reader, JsonObject.class);
        reader.close();

        if (result == null || !result.has("id")) return;
        String uuidStr = result.get("id").getAsString();

        // 2. Query Session Server
        String profileUrl = System.getProperty("skinoverrides.sessionUrl", "https://sessionserver.mojang.com") + "/session/minecraft/profile/" + uuidStr;
        HttpURLConnection profileConn = (HttpURLConnection) new URL(profileUrl).openConnection();
        profileConn.setConnectTimeout(5000);
        profileConn.setReadTimeout(5000);
        if (profileConn.getResponseCode() != HttpURLConnection.HTTP_OK) return;

        BufferedReader profileReader = new BufferedReader(new InputStreamReader(profileConn.getInputStream()));
        JsonObject profileObj = GSON.fromJson(profileReader, JsonObject.class);
        profileReader.close();

        if (profileObj == null || !profileObj.has("properties")) return;
        JsonArray properties = profileObj.getAsJsonArray("properties");
        // Only the first property named "textures" is used; the break at the end of the match
        // skips the rest.
        for (JsonElement prop : properties) {
            JsonObject propObj = prop.getAsJsonObject();
            if ("textures".equals(propObj.get("name").getAsString())) {
                String base64Val = propObj.get("value").getAsString();
                // The property value is Base64 text whose decoded UTF-8 bytes are themselves a
                // JSON object holding the SKIN and CAPE entries.
                String decoded = new String(Base64.getDecoder().decode(base64Val), "UTF-8");
                JsonObject textureObj = GSON.fromJson(decoded, JsonObject.class);
                JsonObject textures = textureObj.getAsJsonObject("textures");

                String skinUrl = null;
                // Stays "default" unless the skin's metadata carries a model, so a profile without
                // metadata gets the default model.
                String model = "default";
                String capeUrl = null;

                if (textures.has("SKIN")) {
                    JsonObject skin = textures.getAsJsonObject("SKIN");
                    skinUrl = skin.get("url").getAsString();
                    if (skin.has("metadata")) {
                        JsonObject meta = skin.getAsJsonObject("metadata");
                        if (meta.has("model")) {
                            model = meta.get("model").getAsString();
                        }
                    }
                }

                if (textures.has("CAPE")) {
                    JsonObject cape = textures.getAsJsonObject("CAPE");
                    capeUrl = cape.get("url").getAsString();
                }

                // Process Skin
                if (skinUrl != null) {
                    // The image is read and processed on this pool thread, and only the
                    // DynamicTexture creation and registration run inside the scheduled Runnable.
                    final String finalModel = model;
                    try {
                        BufferedImage rawSkin = ImageIO.read(new URL(skinUrl));
                        if (rawSkin != null) {
                            final BufferedImage processedSkin = SkinCompatUtil.processSkinTransparency(rawSkin);
                            Minecraft.func_71410_x().func_152344_a(new Runnable() {
                                @Override
                                public void run() {
                                    DynamicTexture texture = new DynamicTexture(processedSkin);
                                    // The texture name depends only on the player name, so a
                                    // reload for the same player registers under the same name
                                    // again.
                                    data.loadedSkin = Minecraft.func_71410_x().func_110434_K().func_110578_a("skinoverrides_mojang_" + data.playerName.toLowerCase(), texture);
                                    data.skinType = finalModel;
                                    data.loaded = true;
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Process Cape
                if (capeUrl != null && data.overrideCape) {
                    final String finalCapeUrl = capeUrl;
                    final ResourceLocation capeLocation = new ResourceLocation("skinoverrides", "url_capes/" + data.playerName.toLowerCase());
                    Minecraft.func_71410_x().func_152344_a(new Runnable() {
                        @Override
                        public void run() {
                            // The cape is built from the URL with no local cache file and
                            // registered at a fixed per-player location inside the same scheduled
                            // Runnable.
                            ThreadDownloadImageData downloadCape = new ThreadDownloadImageData(null, finalCapeUrl, null, null);
                            Minecraft.func_71410_x().func_110434_K().func_110579_a(capeLocation, downloadCape);
                            data.loadedCape = capeLocation;
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Starts up to two independent tasks, one for the skin and one for the cape, and returns
     * without waiting. Because loading is never cleared for URL types, loaded must end up true for
     * this entry to leave the loading state.
     */
    private static void loadFromUrl(final OverrideData data) {
        // A value that is not an http or https address loads no skin here, and no error is
        // reported.
        if (data.value != null && !data.value.isEmpty() && (data.value.startsWith("http://") || data.value.startsWith("https://"))) {
            // Download the skin asynchronously, then register the texture on the main thread
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL skinUrl = new URL(data.value);
                        HttpURLConnection conn = (HttpURLConnection) skinUrl.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream skinStream = conn.getInputStream();
                            BufferedImage rawImage = ImageIO.read(skinStream);
                            skinStream.close();
                            if (rawImage != null) {
                                final BufferedImage processed = SkinCompatUtil.processSkinTransparency(rawImage);
                                Minecraft.func_71410_x().func_152344_a(new Runnable() {
                                    @Override
                                    public void run() {
                                        DynamicTexture texture = new DynamicTexture(processed);
                                        data.loadedSkin = Minecraft.func_71410_x().func_110434_K().func_110578_a("skinoverrides_url_" + data.playerName.toLowerCase(), texture);
                                        data.loaded = true;
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Without a cape to load, loaded is set at once (see the else branch), before the skin
        // task may have finished.
        if (data.overrideCape && data.capeValue != null && !data.capeValue.isEmpty()) {
            // Load cape content asynchronously
            EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cape value may be a web address or a local path; both are read fully
                        // into memory so the bytes can be parsed twice.
                        if (data.capeValue.startsWith("http://") || data.capeValue.startsWith("https://")) {
                            URL capeUrl = new URL(data.capeValue);
                            HttpURLConnection conn = (HttpURLConnection) capeUrl.openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                InputStream capeStream = conn.getInputStream();
                                byte[] bytes = IOUtils.toByteArray(capeStream);
                                capeStream.close();
                                if (bytes != null && bytes.length > 0) {
                                    // Try to load as GIF first in memory
                                    ByteArrayInputStream baisGif = new ByteArrayInputStream(bytes);
                                    // A GIF is tried first; only when that yields null is the same
                                    // byte array reparsed as a static image with a fresh stream.
                                    AnimatedCapeManager.AnimatedCape cape = AnimatedCapeManager.createAnimatedCapeFromGif(data, baisGif);
                                    if (cape == null) {
                                        // Try loading as regular static image in memory
                                        ByteArrayInputStream baisImg = new ByteArrayInputStream(bytes);
                                        BufferedImage capeImg = ImageIO.read(baisImg);
                                        if (capeImg != null) {
                                            AnimatedCapeManager.createAnimatedCapeFromImage(data, capeImg);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Local File
                            File capeFile = new File(data.capeValue);
                            if (capeFile.exists()) {
                                byte[] bytes = FileUtils.readFileToByteArray(capeFile);
                                if (bytes != null && bytes.length > 0) {
                                    ByteArrayInputStream baisGif = new ByteArrayInputStream(bytes);
                                    AnimatedCapeManager.AnimatedCape cape = AnimatedCapeManager.createAnimatedCapeFromGif(data, baisGif);
                                    if (cape == null) {
                                        ByteArrayInputStream baisImg = new ByteArrayInputStream(bytes);
                                        BufferedImage capeImage = ImageIO.read(baisImg);
                                        if (capeImage != null) {
                                            AnimatedCapeManager.createAnimatedCapeFromImage(data, capeImage);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether the cape loaded or failed, so a failed cape is not retried
                        // until the config is reloaded or the override is re-added.
                        data.loaded = true;
                    }
                }
            });
        } else {
            data.loaded = true;
        }
    }

    /**
     * Reads the skin file on the calling pool thread and schedules texture registration like the
     * other loaders. Exceptions propagate to triggerLoad, which prints them and clears loading, so
     * the entry is retried on the next pass.
     */
    private static void loadFromFile(final OverrideData data) throws Exception {
        if (data.value != null && !data.value.isEmpty()) {
            File file = new File(data.value);
            if (file.exists()) {
                // A file that ImageIO cannot decode returns null and is skipped without an error.
                BufferedImage rawImage = ImageIO.read(file);
                if (rawImage != null) {
                    final BufferedImage processed = SkinCompatUtil.processSkinTransparency(rawImage);
                    Minecraft.func_71410_x().func_152344_a(new Runnable() {
                        @Override
                        public void run() {
                            DynamicTexture texture = new DynamicTexture(processed);
                            data.loadedSkin = Minecraft.func_71410_x().func_110434_K().func_110578_a("skinoverrides_local_" + data.playerName.toLowerCase(), texture);
                            data.loaded = true;
                        }
                    });
                }
            }
        }
        if (data.overrideCape && data.capeValue != null && !data.capeValue.isEmpty()) {
            File capeFile = new File(data.capeValue);
            if (capeFile.exists()) {
                // Unlike the URL path, the cape file is parsed on this thread before loaded is set
                // below.
                byte[] bytes = FileUtils.readFileToByteArray(capeFile);
                if (bytes.length > 0) {
                    ByteArrayInputStream baisGif = new ByteArrayInputStream(bytes);
                    AnimatedCapeManager.AnimatedCape cape = AnimatedCapeManager.createAnimatedCapeFromGif(data, baisGif);
                    if (cape == null) {
                        ByteArrayInputStream baisImg = new ByteArrayInputStream(bytes);
                        BufferedImage capeImage = ImageIO.read(baisImg);
                        if (capeImage != null) {
                            AnimatedCapeManager.createAnimatedCapeFromImage(data, capeImage);
                        }
                    }
                }
            } else if (data.capeValue.startsWith("http://") || data.capeValue.startsWith("https://")) {
                loadFromUrl(data); // Reuse URL loading logic
            }
        }
        // Set even when neither skin nor cape produced anything, so an unreadable or missing file
        // is not retried; the scheduled skin Runnable may still be pending at this point.
        data.loaded = true;
    }
}
