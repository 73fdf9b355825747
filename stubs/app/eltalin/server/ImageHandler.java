// Part of the replacement for the app's backend, which cannot be had: placeholder images, i.e.
// /img/RRGGBB.png answers a 96x96 PNG filled with that colour.
package app.eltalin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Keeps no state, so it needs no lock. */
final class ImageHandler implements HttpHandler {
    static final int SIZE = 96;
    private static final Pattern NAME = Pattern.compile("/img/([0-9A-Fa-f]{6})\\.png");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            Matcher name = NAME.matcher(exchange.getRequestURI().getPath());
            if (!name.matches()) {
                ReplacementServer.sendJson(exchange, 404, ReplacementServer.failure(404, "Not found"));
                return;
            }
            ReplacementServer.send(exchange, 200, "image/png", png(Integer.parseInt(name.group(1), 16)));
        } finally {
            exchange.close();
        }
    }

    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
