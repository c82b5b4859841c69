/*
 * Stand-in for the platform's HTTP API server, which cannot be had.
 * Draws a captcha answer (digits) as a small PNG with java.awt/ImageIO. The digits come from a
 * built-in 5x7 dot font, so no system font is needed (works headless).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

final class CaptchaImage {

    private static final String[][] DIGITS = {
            {"01110", "10001", "10011", "10101", "11001", "10001", "01110"},
            {"00100", "01100", "00100", "00100", "00100", "00100", "01110"},
            {"01110", "10001", "00001", "00010", "00100", "01000", "11111"},
            {"11111", "00010", "00100", "00010", "00001", "10001", "01110"},
            {"00010", "00110", "01010", "10010", "11111", "00010", "00010"},
            {"11111", "10000", "11110", "00001", "00001", "10001", "01110"},
            {"00110", "01000", "10000", "11110", "10001", "10001", "01110"},
            {"11111", "00001", "00010", "00100", "01000", "01000", "01000"},
            {"01110", "10001", "10001", "01110", "10001", "10001", "01110"},
            {"01110", "10001", "10001", "01111", "00001", "00010", "01100"},
    };
    private static final int DOT = 4;

    private CaptchaImage() {
    }

    static byte[] png(String digits, Random random) throws IOException {
        int width = 12 + digits.length() * 6 * DOT + 8;
        int height = 7 * DOT + 16;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(236, 240, 245));
        g.fillRect(0, 0, width, height);
        for (int i = 0; i < 6; i++) {   // noise lines
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
        }
        for (int i = 0; i < digits.length(); i++) {
            String[] glyph = DIGITS[digits.charAt(i) - '0'];
            int x0 = 10 + i * 6 * DOT;
            int y0 = 6 + random.nextInt(5);
            g.setColor(new Color(random.nextInt(90), random.nextInt(90), 60 + random.nextInt(120)));
            for (int row = 0; row < glyph.length; row++) {
                for (int col = 0; col < glyph[row].length(); col++) {
                    if (glyph[row].charAt(col) == '1') {
                        g.fillRect(x0 + col * DOT, y0 + row * DOT, DOT, DOT);
                    }
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
