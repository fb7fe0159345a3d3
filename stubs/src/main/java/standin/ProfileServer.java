// Stand-in for Mojang's profile servers (api.mojang.com and sessionserver.mojang.com), on
// 127.0.0.1. Its players are the PNG files of one folder: NAME.png is a classic skin, NAME.slim.png
// a slim skin and NAME.cape.png a cape. Usage: ProfileServer PORT FOLDER.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;

public class ProfileServer {
    public static void main(String[] args) throws IOException {
        // The port may be 0, in which case the system picks a free one, and the printed port is
        // the one actually bound.
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Profile server listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Built from the bound port rather than the requested one, so skin and cape URLs stay
        // correct when the port was 0.
        final String texturesUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/textures/";
        server.createContext("/users/profiles/minecraft/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Name lookup ignores letter case, so a request for steve finds Steve.png and
                // answers with the name spelled as in the file; no match gives 204 with no body.
                String name = findPlayer(folder, lastSegment(exchange), false);
                if (name == null) {
                    send(exchange, 204, null, null);
                } else {
                    send(exchange, 200, "application/json", ("{\"id\":\"" + id(name) + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/session/minecraft/profile/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Here the key must equal the 32-character lowercase hex id exactly, so an id
                // written with dashes or uppercase letters gets 204.
                String name = findPlayer(folder, lastSegment(exchange), true);
                if (name == null) {
                    send(exchange, 204, null, null);
                    return;
                }
                String textures = "";
                // A slim skin wins over a classic one when both files exist, and the cape is
                // joined with a comma only if a skin entry came first. A player known only from a
                // file such as Steve.cape.png gets just a CAPE entry, and one like Steve.x.png
                // gets an empty textures object.
                if (new File(folder, name + ".slim.png").isFile()) {
                    textures = "\"SKIN\":{\"url\":\"" + texturesUrl + name + ".slim.png\",\"metadata\":{\"model\":\"slim\"}}";
                } else if (new File(folder, name + ".png").isFile()) {
                    textures = "\"SKIN\":{\"url\":\"" + texturesUrl + name + ".png\"}";
                }
                if (new File(folder, name + ".cape.png").isFile()) {
                    textures += (textures.isEmpty() ? "" : ",") + "\"CAPE\":{\"url\":\"" + texturesUrl + name + ".cape.png\"}";
                }
                // The textures property value is the Base64 of that JSON, and no signature field
                // is sent.
                String value = Base64.getEncoder().encodeToString(("{\"textures\":{" + textures + "}}").getBytes(StandardCharsets.UTF_8));
                String profile = "{\"id\":\"" + id(name) + "\",\"name\":\"" + name + "\",\"properties\":[{\"name\":\"textures\",\"value\":\"" + value + "\"}]}";
                send(exchange, 200, "application/json", profile.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/textures/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The file is named by the last path segment alone, so any file in the folder can
                // be fetched; it is always labelled image/png.
                File file = new File(folder, lastSegment(exchange));
                if (file.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, null, null);
                }
            }
        });
        server.start();
        return server;
    }

    /** The player whose name, or whose id when byId, matches, with the letter case of the file. */
    private static String findPlayer(File folder, String key, boolean byId) {
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or is not a directory, so every lookup
        // then finds no player.
        if (files == null) return null;
        for (File file : files) {
            // The name is the text before the first dot, so Steve.slim.png gives Steve. The first
            // matching file wins, and listing order is unspecified, so Steve.png and steve.png
            // make the returned spelling unpredictable.
            String name = file.getName().substring(0, Math.max(0, file.getName().indexOf('.')));
            if (file.getName().endsWith(".png") && (byId ? id(name).equals(key) : name.equalsIgnoreCase(key))) return name;
        }
        return null;
    }

    private static String id(String name) {
        // Lowercasing first gives Steve and steve the same name-based (version 3) UUID; dashes are
        // removed to match the id form the handlers send.
        return UUID.nameUUIDFromBytes(name.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        // A path ending in a slash yields an empty segment.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells HttpExchange that no body follows.
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
