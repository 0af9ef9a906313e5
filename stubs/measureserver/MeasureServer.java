package measureserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the measurement server, which can't be had here. It answers POST /measure2dSync
 * with the multipart form that MeasureRequest sends: in the photo it finds the light reference
 * sheet (referenceWidth x referenceHeight mm) and the dark foot on it, and gives the foot's length
 * (along the sheet's long side) and width in mm. It always answers HTTP 200 with JSON; when it
 * can't measure, status is "error" with the reason in externalMessage and error.
 *
 * Start: java -cp target/classes measureserver.MeasureServer [port] [keystore] [password]
 */
public final class MeasureServer {

    public static HttpsServer start(int port, String keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/measure2dSync", MeasureServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> form = parseForm(exchange.getRequestBody().readAllBytes(),
                    type.substring(type.indexOf("boundary=") + 9));
            reply = measure(form);
        } catch (RuntimeException e) {
            reply = error("Bad request");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> parseForm(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length();
            int next = text.indexOf(delimiter, headerStart);
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String header = text.substring(headerStart, headerEnd);
            int nameStart = header.indexOf("name=\"") + 6;
            String name = header.substring(nameStart, header.indexOf('"', nameStart));
            int end = text.startsWith("\r\n", next - 2) ? next - 2 : next;
            parts.put(name, text.substring(headerEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1));
            start = next;
        }
        return parts;
    }

    static String measure(Map<String, byte[]> form) {
        if (!form.containsKey("image")) {
            return error("No image was sent");
        }
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(form.get("image")));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            return error("The image could not be read");
        }
        double sheetWidth = Double.parseDouble(new String(form.get("referenceWidth"), StandardCharsets.UTF_8));
        double sheetHeight = Double.parseDouble(new String(form.get("referenceHeight"), StandardCharsets.UTF_8));

        int w = image.getWidth(), h = image.getHeight();
        int[][] grey = new int[h][w];
        int[] histogram = new int[256];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                grey[y][x] = (((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000;
                histogram[grey[y][x]]++;
            }
        }
        int threshold = otsu(histogram, w * h);

        // The sheet: the rows and columns that hold a fair share of light pixels. All its edges
        // must show inside the photo, or its size is unknown.
        int[] sheet = extent(grey, 0, 0, w, h, threshold, true);
        if (sheet == null || sheet[0] == 0 || sheet[1] == 0 || sheet[2] == w || sheet[3] == h
                || sheet[2] - sheet[0] < w / 10 || sheet[3] - sheet[1] < h / 10) {
            return error("No reference sheet was found");
        }
        // The foot: the dark pixels inside the sheet, a small margin in from its edges.
        int mx = (sheet[2] - sheet[0]) / 50 + 1, my = (sheet[3] - sheet[1]) / 50 + 1;
        int[] foot = extent(grey, sheet[0] + mx, sheet[1] + my, sheet[2] - mx, sheet[3] - my, threshold, false);
        if (foot == null) {
            return error("No foot was found on the sheet");
        }

        double sheetX = sheet[2] - sheet[0], sheetY = sheet[3] - sheet[1];
        double footX = foot[2] - foot[0], footY = foot[3] - foot[1];
        boolean longSideVertical = sheetY >= sheetX;
        double mmPerPixelX = (longSideVertical ? sheetWidth : sheetHeight) / sheetX;
        double mmPerPixelY = (longSideVertical ? sheetHeight : sheetWidth) / sheetY;
        double length = (longSideVertical ? footY * mmPerPixelY : footX * mmPerPixelX);
        double width = (longSideVertical ? footX * mmPerPixelX : footY * mmPerPixelY);

        String foot2d = String.format(Locale.ROOT, "{\"footLength\":%.1f,\"footWidth\":%.1f}", length, width);
        String id = UUID.randomUUID().toString();
        return "{\"status\":\"success\",\"dratavoId\":\"" + id.substring(0, 8).toUpperCase(Locale.ROOT)
                + "\",\"processingId\":\"" + id + "\",\"mode\":\"2d\",\"left\":" + foot2d + ",\"right\":" + foot2d + "}";
    }

    /**
     * The bounds {left, top, right, bottom} (right and bottom exclusive) of the light or dark
     * pixels in a box, counting only rows and columns with at least a tenth of the busiest one's
     * count; null when there are none.
     */
    private static int[] extent(int[][] grey, int left, int top, int right, int bottom, int threshold, boolean light) {
        int[] rows = new int[bottom - top], columns = new int[right - left];
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if ((grey[y][x] > threshold) == light) {
                    rows[y - top]++;
                    columns[x - left]++;
                }
            }
        }
        int[] ys = span(rows), xs = span(columns);
        return ys == null || xs == null ? null : new int[] {left + xs[0], top + ys[0], left + xs[1], top + ys[1]};
    }

    private static int[] span(int[] counts) {
        int most = 0;
        for (int count : counts) {
            most = Math.max(most, count);
        }
        if (most < 3) {
            return null;
        }
        int first = -1, last = -1;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] * 10 >= most) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        return new int[] {first, last + 1};
    }

    /** Otsu's threshold: the grey level that best splits the histogram in two classes. */
    private static int otsu(int[] histogram, int total) {
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += i * (double) histogram[i];
        }
        double sumBelow = 0, best = -1;
        int countBelow = 0, threshold = 0;
        for (int t = 0; t < 256; t++) {
            countBelow += histogram[t];
            if (countBelow == 0 || countBelow == total) {
                continue;
            }
            sumBelow += t * (double) histogram[t];
            double meanBelow = sumBelow / countBelow;
            double meanAbove = (sum - sumBelow) / (total - countBelow);
            double between = (double) countBelow * (total - countBelow) * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    private static String error(String message) {
        return "{\"status\":\"error\",\"externalMessage\":\"" + message + "\",\"error\":\"" + message + "\"}";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port, args.length > 1 ? args[1] : "target/measure.jks", args.length > 2 ? args[2] : "changeit");
        System.out.println("Measurement stand-in listening on https://127.0.0.1:" + port + "/measure2dSync");
    }
}
