/*
 * Draws text with a bitmap font whose glyphs sit in a grid in one image, and whose metrics come
 * from a companion resource. load reads the image and metrics, and setGraphics must supply the
 * shared Graphics before any drawing. Strings are drawn directly or first encoded into byte arrays
 * of glyph indices ending in a width byte. encodeLines word-wraps text into such arrays, and
 * drawLines draws the ones that fall inside a scrolled area. Each draw call saves the caller's
 * clip into the clip fields, narrows the clip to every glyph in turn, then restores it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    public Image image;
    public int charCount;
    /**
     * Horizontal advance of each glyph in pixels, indexed in charset order; widths missing from
     * the metrics stay 0.
     */
    public int[] charWidths;
    /**
     * Glyph order in the atlas: the character at position i is the i-th cell, counted row by row.
     */
    public String charset;
    public int cellWidth;
    public int cellHeight;
    public int columns;
    /**
     * Extra pixels added below cellHeight to get the line pitch.
     */
    public int lineGap;
    /**
     * Extra pixels added after every glyph, including the last one of a string.
     */
    public int letterSpacing;
    /**
     * Fallback glyph for characters not found in charset; set to the last position in charset.
     */
    public int unknownIndex;
    /**
     * Shared by every instance and used by all drawing methods, so it must be set first.
     */
    public static Graphics g;
    public int clipX = 0;
    public int clipY = 0;
    /**
     * Large defaults so the saved clip does not limit anything before a draw call overwrites it.
     */
    public int clipWidth = 200000;
    public int clipHeight = 200000;
    public boolean clipEnabled = false;

    public final int getLineHeight() {
        return cellHeight + lineGap;
    }

    /**
     * A failed image load is ignored and leaves image unchanged.
     */
    public final void load(String fontName) {
        try {
            image = Image.createImage("/res/" + fontName + ".png");
        } catch (Exception e) {
        }

        DataInputStream dataStream = toDataStream(getClass()
                .getResourceAsStream("/res/" + fontName + ".ini"));
        readMetrics(dataStream);
        closeQuietly(dataStream);
    }

    /**
     * Reads five UTF strings in order: charset, cell width, cell height, columns, then the glyph
     * widths separated by single spaces. Numbers are parsed digit by digit, so "12" gives 1*10+2 =
     * 12. An exception stops reading, and fields not yet reached keep their old values.
     */
    private void readMetrics(DataInputStream dataStream) {
        try {
            charset = dataStream.readUTF();
            charCount = charset.length();
            charWidths = new int[charCount];
            String cellWidthStr = dataStream.readUTF();
            cellWidth = 0;
            for (int i = 0; i < cellWidthStr.length(); i++) {
                cellWidth *= 10;
                cellWidth += cellWidthStr.charAt(i) - '0';
            }
            String cellHeightStr = dataStream.readUTF();
            cellHeight = 0;
            for (int i = 0; i < cellHeightStr.length(); i++) {
                cellHeight *= 10;
                cellHeight += cellHeightStr.charAt(i) - '0';
            }
            String colStr = dataStream.readUTF();
            columns = 0;
            for (int i = 0; i < colStr.length(); i++) {
                columns *= 10;
                columns += colStr.charAt(i) - '0';
            }
            String widthsStr = dataStream.readUTF();
            int charIndex = 0;
            for (int i = 0; i < charCount; i++) {
                // Accumulates digits until a space or the end of the string. For "5 7 3", glyph 0
                // gets 5, glyph 1 gets 7 and glyph 2 gets 3.
                for (charWidths[i] = 0; charIndex < widthsStr.length(); charIndex++) {
                    char ch = widthsStr.charAt(charIndex);
                    if (ch == ' ')
                        break;
                    charWidths[i] *= 10;
                    charWidths[i] += ch - '0';
                }

                // Steps past the space so the next glyph starts on its first digit.
                charIndex++;
            }

        } catch (Exception e) {
        }
        unknownIndex = charset.length() - 1;
    }

    public static final void setGraphics(Graphics gr) {
        g = gr;
    }

    // Clips to the glyph cell, intersected with the saved clip when clipping is enabled
    private void applyClip(int x, int y, int imageW, int imageH) {
        if (!clipEnabled) {
            g.setClip(x, y, imageW, imageH);
            return;
        }
        // Example: clipX 10, clipWidth 50, x 5, imageW 8 gives start 10 and a width of min(50, 3)
        // = 3.
        int clipStartX = clipX > x ? clipX : x;
        int visibleWidth;
        visibleWidth = clipX + clipWidth - clipStartX;
        int objectWidth = x + imageW - clipStartX;
        if (visibleWidth > objectWidth)
            visibleWidth = objectWidth;
        if (visibleWidth < 0)
            visibleWidth = 0;
        int clipStartY = clipY > y ? clipY : y;
        int visibleHeight = clipY + this.clipHeight - clipStartY;
        int objectHeight = y + imageH - clipStartY;
        if (visibleHeight > objectHeight)
            visibleHeight = objectHeight;
        if (visibleHeight < 0)
            visibleHeight = 0;
        g.setClip(clipStartX, clipStartY, visibleWidth, visibleHeight);
    }

    private int getCharWidth(char ch) {
        return charWidths[charIndex(ch)];
    }

    private int getStringWidth(String str) {
        int sum = 0;
        for (int i = 0; i < str.length(); i++)
            sum += getCharWidth(str.charAt(i)) + letterSpacing;

        return sum;
    }

    private static int getByteStringWidth(byte[] byteString) {
        // Undoes encodeString's offset. A stored -87 gives a width of 40. Only widths from 0 to
        // 254 survive the byte round trip.
        return byteString[byteString.length - 1] + 127;
    }

    private int charIndex(int ch) {
        int index = 0;
        if ((index = charset.indexOf(ch)) < 0)
            index = unknownIndex;

        return index;
    }

    public final void drawString(String message, int startX, int y,
            int align) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        int x = startX;
        if ((align & Graphics.HCENTER) != 0)
            x -= getStringWidth(message) / 2;
        else if ((align & Graphics.RIGHT) != 0)
            x -= getStringWidth(message);

        for (int i = 0; i < message.length(); i++) {
            int index;
            if ((index = charIndex(message.charAt(i))) != charset.length()) {
                // Grid position of the glyph. With 16 columns, index 18 is column 2, row 1. The
                // atlas is shifted so that cell lands at x, y.
                int vecX = index % columns;
                int vecY = index / columns;
                applyClip(x, y, charWidths[index], cellHeight);
                g.drawImage(image, x - cellWidth * vecX, y - cellHeight
                        * vecY, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidths[index] + letterSpacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawBytes(byte[] message, int startX, int y,
            int align) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        int x = startX;
        if ((align & Graphics.HCENTER) != 0)
            x -= getByteStringWidth(message) / 2;
        else if ((align & Graphics.RIGHT) != 0)
            x -= getByteStringWidth(message);

        // The last byte holds the width, not a glyph.
        for (int i = 0; i < message.length - 1; i++) {
            byte charIndex = message[i];
            // The fallback glyph is not drawn, but its width still advances x, leaving a blank
            // gap.
            if (charIndex != unknownIndex) {
                int vecX = charIndex % columns;
                int vecY = charIndex / columns;
                applyClip(x, y, charWidths[charIndex], cellHeight);
                g.drawImage(image, x - cellWidth * vecX, y - cellHeight
                        * vecY, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidths[charIndex] + letterSpacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Glyph indices followed by one trailing byte holding the total width minus 127
    public final byte[] encodeString(String message) {
        byte[] byteArray;
        byteArray = new byte[message.length() + 1];
        int width = 0;
        for (int i = 0; i < message.length(); i++) {
            byteArray[i] = (byte) charIndex(message.charAt(i));
            width += charWidths[byteArray[i]] + letterSpacing;
        }

        byteArray[byteArray.length - 1] = (byte) (width - 127);
        return byteArray;
    }

    // args[1] holds the remaining text; the next line goes to args[0], the rest back to args[1]
    private void wrapLine(String[] args, int maxWidth) {
        int charWidth;
        int sum = 0;
        boolean lastCharIsLf = false;
        int spacePos = 0;
        boolean spaceFound = false;
        int d;
        // Skips leading spaces so a wrapped line never starts with one.
        for (d = 0; d < args[1].length() && args[1].charAt(d) == ' '; d++) {
        }
        args[1] = args[1].substring(d);
        for (d = 0; d < args[1].length(); d++) {
            if (args[1].charAt(d) == ' ') {
                spaceFound = true;
                spacePos = d;
            }
            // A newline ends the line at once, and the newline itself is dropped from the
            // remainder.
            if (args[1].charAt(d) == '\n') {
                lastCharIsLf = true;
                spacePos = d;
                break;
            }
            charWidth = charWidths[charIndex(args[1].charAt(d))]
                    + letterSpacing;
            sum += charWidth;
            if (sum > maxWidth)
                break;
        }

        // The whole remainder fits, so it becomes the last line.
        if (d >= args[1].length()) {
            args[0] = args[1];
            args[1] = "";
            return;
        }
        // No space or newline before the overflow, so the word is split and hyphenated. charset
        // must contain '-'. Characters are backed off from the overflow point until the kept
        // prefix plus the hyphen fits maxWidth.
        if (!spaceFound && !lastCharIsLf) {
            int maxSum = maxWidth
                    - (charWidths[charset.indexOf('-')] + letterSpacing);
            while (sum > maxSum) {
                sum -= charWidths[charIndex(args[1].charAt(d))]
                        + letterSpacing;
                d--;
            }
            spacePos = d;
            args[0] = args[1].substring(0, d + 1) + '-';
        } else {
            // Breaks at the last space seen. With each glyph 4 wide plus 1 spacing and maxWidth
            // 22, "ab cd ef" overflows at index 4 and gives "ab" with remainder "cd ef".
            args[0] = args[1].substring(0, spacePos);
        }
        args[1] = args[1].substring(spacePos + 1);
    }

    private String[] splitLines(String message, int width) {
        Vector tempContainer = new Vector();
        String[] args;
        // The update part stores args[0] after each wrapLine call, so an empty message yields no
        // lines.
        for (args = new String[2], args[1] = message; args[1].length() != 0; tempContainer
                .addElement(args[0])) {
            wrapLine(args, width);
        }

        String[] lines = new String[tempContainer.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = (String) tempContainer.elementAt(i);
        }

        return lines;
    }

    public final byte[][] encodeLines(String message, int width) {
        String[] temp = splitLines(message, width);
        byte[][] lines = new byte[temp.length][];
        for (int i = 0; i < temp.length; i++) {
            lines[i] = encodeString(temp[i]);
        }

        return lines;
    }

    public final void drawLines(byte[][] lines, int x,
            int startY, int totalHeight, int visibleTop, int align,
            boolean alignUp) {
        // Line i's top is dispTop + i * line height. A negative visibleTop scrolls the text up.
        int dispTop = startY + visibleTop;
        int dispBottom = startY + totalHeight;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        int begIndex, endIndex, begin, end;
        if (alignUp) {
            begIndex = (-visibleTop + getLineHeight() - 1) / getLineHeight();
            end = dispBottom;
            begin = dispTop;
        } else {
            // Lines partly inside the area are also drawn. The same numbers give begIndex 2 and
            // endIndex (75 + 9) / 10 = 8.
            begIndex = -visibleTop / getLineHeight();
            end = dispBottom - dispTop + getLineHeight();
            begin = 1;
        }
        endIndex = (end - begin) / getLineHeight();
        // A positive visibleTop pushes the text down, and the negative index is clamped to the
        // first line.
        if (begIndex < 0)
            begIndex = 0;
        startY = dispTop + getLineHeight() * begIndex;
        if (endIndex > lines.length)
            endIndex = lines.length;
        for (int i = begIndex; i < endIndex; i++) {
            drawBytes(lines[i], x, startY, align);
            startY += getLineHeight();
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Gives null if the constructor throws.
     */
    public static final DataInputStream toDataStream(InputStream is) {
        DataInputStream dataStream;
        try {
            dataStream = new DataInputStream(is);
        } catch (Exception e) {
            dataStream = null;
        }
        return dataStream;
    }

    /**
     * Close errors are ignored.
     */
    private static void closeQuietly(DataInputStream dataInputStream) {
        try {
            dataInputStream.close();
        } catch (Exception exception) {
        }
    }
}
