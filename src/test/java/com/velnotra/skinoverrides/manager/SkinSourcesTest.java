/*
 * Applies each kind of source, file, URL and player name, to a tab-list player of its own and
 * ticks the game until the skin and cape are in place. A small HTTP server on a free port serves
 * files from the temporary folder, records every requested path, and holds back /cape.png until
 * capeHeld is released, so the URL test can see the skin arrive while the cape is still
 * downloading. loaded() counts a player as done when its skin location is no longer the default
 * for its profile id and a cape location exists.
 */
package com.velnotra.skinoverrides.manager;

import static com.velnotra.skinoverrides.TestGame.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.network.NetworkPlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.ProfileServer;

/** Each source through applyOverrides on a tab-list player, the game ticking until it has loaded. */
public class SkinSourcesTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static File skin;
    private static File cape;
    private static HttpServer files;
    /**
     * Synchronized because the server's handlers add to it on pool threads while tests read it.
     */
    private static final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counted down once, after which every cape request passes straight through.
     */
    private static final CountDownLatch capeHeld = new CountDownLatch(1);

    @BeforeClass
    public static void startGame() throws Exception {
        start(folder.getRoot(), "Steve", "FileSkin", "UrlSkin", "NameSkin", "Nobody");
        // A 64x32 skin; the tests expect it to end up as a 64x64 texture.
        skin = png(folder.newFile("skin.png"), image(64, 32, 0xFF336699));
        // A laid-out cape: the part of a 64x32 cape texture that is used, the rest transparent.
        cape = png(folder.newFile("cape.png"), image(64, 32, 0));
        // Port 0 lets the system pick a free port, read back later through getAddress().
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requested.add(exchange.getRequestURI().getPath());
                try {
                    // Waits at most 10 seconds, so a test that never releases the latch still gets
                    // its file.
                    if (exchange.getRequestURI().getPath().equals("/cape.png")) capeHeld.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // The request path maps onto the temporary folder, so /skin.png is the file
                // written above.
                byte[] body = Files.readAllBytes(new File(folder.getRoot(), exchange.getRequestURI().getPath()).toPath());
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        files.setExecutor(Executors.newCachedThreadPool());
        files.start();
    }

    @AfterClass
    public static void stopServer() {
        files.stop(0);
    }

    private static boolean loaded(NetworkPlayerInfo info) {
        return !info.func_178837_g().equals(DefaultPlayerSkin.func_177334_a(info.func_178845_a().getId())) && info.func_178861_h() != null;
    }

    @Test
    public void aFileSkinAndCapeBecomeThePlayersAndRefreshTheSkinLayers() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured to look for the refresh message and restored in finally,
        // even when a wait times out.
        System.setOut(new PrintStream(printed, true));
        try {
            SkinOverrideManager.addOverride("FileSkin", "FILE", skin.getPath(), "default", true, cape.getPath());
            NetworkPlayerInfo info = player("FileSkin");
            tickUntil(() -> loaded(info));
            assertEquals("64x64", size(info.func_178837_g()));
            assertEquals("64x32", size(info.func_178861_h()));
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("refreshed the layers of FileSkin"));
    }

    @Test
    public void aUrlSkinAndCapeBecomeThePlayersFetchedOnceEach() throws Exception {
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        SkinOverrideManager.addOverride("UrlSkin", "URL", base + "skin.png", "default", true, base + "cape.png");
        NetworkPlayerInfo info = player("UrlSkin");
        // The game ticks on while the cape download is held back.
        tickUntil(() -> "64x64".equals(size(info.func_178837_g())));
        // The cape is released only after the skin shows; each file must then have been requested
        // exactly once, so waiting causes no second download.
        capeHeld.countDown();
        tickUntil(() -> loaded(info));
        assertEquals("64x32", size(info.func_178861_h()));
        assertEquals(1, Collections.frequency(requested, "/skin.png"));
        assertEquals(1, Collections.frequency(requested, "/cape.png"));
    }

    @Test
    public void aPlayerNameBringsItsSkinModelAndCapeAndAnUnknownNameNothing() throws Exception {
        File profiles = folder.newFolder("profiles");
        png(new File(profiles, "Jeb.slim.png"), image(64, 64, 0xFFAA0000));
        Files.copy(cape.toPath(), new File(profiles, "Jeb.cape.png").toPath());
        // A profile server over the profiles folder on a free port; both profile properties now
        // point at it instead of port 1 set at start.
        String url = "http://127.0.0.1:" + ProfileServer.start(0, profiles).getAddress().getPort();
        System.setProperty("skinoverrides.apiUrl", url);
        System.setProperty("skinoverrides.sessionUrl", url);

        // The lowercase name jeb finds the files saved as Jeb, bringing the slim model and a cape
        // even though the override asks for default.
        SkinOverrideManager.addOverride("NameSkin", "USERNAME", "jeb", "default", true, "");
        NetworkPlayerInfo info = player("NameSkin");
        tickUntil(() -> loaded(info) && size(info.func_178861_h()) != null);
        assertEquals("slim", info.func_178851_f());
        assertEquals("64x64", size(info.func_178837_g()));
        assertEquals("64x32", size(info.func_178861_h()));

        SkinOverrideManager.addOverride("Nobody", "USERNAME", "nobody", "slim", true, "");
        SkinOverrideManager.OverrideData nobody = SkinOverrideManager.getActiveOverrides().get("nobody");
        // An unknown name yields no texture to tick until, so the test waits for loading to end
        // and runs one tick; the player keeps the default skin, no cape and the default model
        // although the override asked for slim.
        while (nobody.loading) {
            Thread.sleep(5);
        }
        mc.runTick();
        NetworkPlayerInfo unknown = player("Nobody");
        assertEquals(DefaultPlayerSkin.func_177334_a(unknown.func_178845_a().getId()), unknown.func_178837_g());
        assertNull(unknown.func_178861_h());
        assertEquals("default", unknown.func_178851_f());
    }

    @Test
    public void libraryPresetsLoadTheirPreviews() throws Exception {
        SkinOverrideManager.addLibraryItem("Blue", "Steve", "FILE", skin.getPath(), "default", "SKIN");
        SkinOverrideManager.addLibraryItem("Plain cape", "Steve", "FILE", cape.getPath(), "default", "CAPE");
        openWardrobe();
        click(521, 28);
        click(339, 453);
        // On the capes tab the library draws the word CAPE until the preset's preview has loaded,
        // then stops drawing it.
        assertTrue(draw().contains(" CAPE\n"));
        tickUntil(() -> !draw().contains(" CAPE\n"));
        // Escape closes the library before switching to the skins tab and opening it again.
        mc.pressKey((char) 0, 1);
        click(333, 28);
        click(339, 453);
        draw();
        // The skin preset's previewLoc is set after some ticks, and its texture is 64x64 like an
        // applied skin.
        tickUntil(() -> SkinOverrideManager.getLibraryItems().get(0).previewLoc != null);
        assertEquals("64x64", size(SkinOverrideManager.getLibraryItems().get(0).previewLoc));
    }
}
