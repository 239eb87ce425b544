// Stand-in for the link service that the app posts each page to (BrowserFragment.getRestResponse,
// HTMLService.getHtml: POST <base>savefrom.php with the form field sf_url), which cannot be reached
// here. It fetches the posted page, finds the media files the page links or embeds, asks each one's
// size with a HEAD request (files that answer with an error are left out) and answers with a page
// whose script hands them to parent.sf.videoResult.show(...), the call the app's mobile script page
// (service/MobileScript) forwards to android.getInfo. The answer runs in an iframe of that page,
// served from the same origin by the app's Server on localhost:8080, so it reaches sf through parent.
// The item it shows is the shape helper/JsonParseHelper reads:
// {"title": "...", "url": [{"url": "...", "name": "MP4", "subname": "720", "filesize": 12345}]}
// Run: java server/LinkService.java [port]   (default 8090; base URL http://localhost:<port>/)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.OptionalLong;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkService {

    static final String NOT_SUPPORTED = "VideoDownloaderPro does not support downloading from this website";
    static final String NOT_FOUND = "The download link not found";

    private static final String[] MEDIA_EXTENSIONS = {"mp4", "webm", "3gp", "mp3"};

    private static final Pattern LINK = Pattern.compile(
            "\\b(?:href|src)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile(
            "<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern QUALITY = Pattern.compile(
            "(?<![0-9])(144|240|360|480|720|1080|1440|2160)p?(?![0-9])", Pattern.CASE_INSENSITIVE);

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = start(port);
        System.out.println("LinkService on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the service on localhost:port (0 = any free port) and returns the started server. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", LinkService::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().endsWith("/savefrom.php")) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not found");
                return;
            }
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(exchange, 200, "text/html; charset=utf-8", answer(formField(form, "sf_url")));
        } finally {
            exchange.close();
        }
    }

    /** The answer page for the page at pageUrl. */
    static String answer(String pageUrl) {
        HttpResponse<String> page;
        try {
            page = CLIENT.send(HttpRequest.newBuilder(URI.create(pageUrl.trim()))
                    .timeout(Duration.ofSeconds(20)).GET().build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException | RuntimeException e) {
            return textPage(NOT_SUPPORTED);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return textPage(NOT_SUPPORTED);
        }
        if (page.statusCode() >= 400) return textPage(NOT_SUPPORTED);

        StringBuilder formats = new StringBuilder();
        for (URI file : findMedia(page.body(), page.uri())) {
            HttpResponse<Void> head = head(file);
            if (head == null) continue;
            String fileName = fileName(file);
            String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
            Matcher quality = QUALITY.matcher(fileName.substring(0, fileName.lastIndexOf('.')));
            if (formats.length() > 0) formats.append(", ");
            formats.append("{\"url\": ").append(json(file.toString()))
                    .append(", \"name\": ").append(json(extension.toUpperCase(Locale.ROOT)))
                    .append(", \"subname\": ").append(json(quality.find() ? quality.group(1) : ""));
            OptionalLong size = head.headers().firstValueAsLong("Content-Length");
            if (size.isPresent()) formats.append(", \"filesize\": ").append(size.getAsLong());
            formats.append("}");
        }
        if (formats.length() == 0) {
            return scriptPage("{\"error\": " + json(NOT_FOUND) + "}");
        }
        return scriptPage("{\"title\": " + json(title(page.body())) + ", \"url\": [" + formats + "]}");
    }

    /** The media files that href and src attributes of the page name, resolved against the page URL. */
    static Set<URI> findMedia(String html, URI pageUri) {
        Set<URI> media = new LinkedHashSet<>();
        Matcher link = LINK.matcher(html);
        while (link.find()) {
            String value = link.group(1) != null ? link.group(1)
                    : link.group(2) != null ? link.group(2) : link.group(3);
            URI file;
            try {
                file = pageUri.resolve(unescape(value).trim().replace(" ", "%20"));
            } catch (IllegalArgumentException e) {
                continue;
            }
            String scheme = file.getScheme();
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) continue;
            String name = fileName(file).toLowerCase(Locale.ROOT);
            for (String extension : MEDIA_EXTENSIONS) {
                if (name.endsWith("." + extension)) {
                    media.add(file);
                    break;
                }
            }
        }
        return media;
    }

    /** The answer to a HEAD request for file, or null when the file cannot be reached. */
    private static HttpResponse<Void> head(URI file) {
        try {
            HttpResponse<Void> head = CLIENT.send(HttpRequest.newBuilder(file)
                    .timeout(Duration.ofSeconds(20))
                    .method("HEAD", HttpRequest.BodyPublishers.noBody()).build(),
                    HttpResponse.BodyHandlers.discarding());
            return head.statusCode() < 400 ? head : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static String title(String html) {
        Matcher title = TITLE.matcher(html);
        return title.find() ? unescape(title.group(1)).replaceAll("\\s+", " ").trim() : "";
    }

    private static String fileName(URI file) {
        String path = file.getPath() == null ? "" : file.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String formField(String form, String name) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name)) {
                return equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&#039;", "'").replace("&amp;", "&");
    }

    /** A JSON string literal that is also safe inside a script element. */
    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '\u2028' || c == '\u2029') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static String scriptPage(String param) {
        return "<html>\n<head>\n<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n</head>\n"
                + "<body>\n<script type=\"text/javascript\">\n"
                + "parent.sf.videoResult.show(" + param + ");\n"
                + "</script>\n</body>\n</html>";
    }

    private static String textPage(String text) {
        return "<html>\n<head>\n<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\">\n</head>\n"
                + "<body>\n<div id=\"sf_result\">" + text + "</div>\n</body>\n</html>";
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
