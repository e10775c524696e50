import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a glyph-sheet image laid out as a grid of columns cells, each gWidth wide plus
 * padding and cHeight tall. drawString and drawChars turn right and centre anchors into a left
 * anchor with a shifted x. drawChar then maps each character to a grid cell, resolves vertical
 * anchors to TOP, clips to that cell and draws the sheet offset so only that glyph shows.
 */
public final class BitmapFont {

    public int padding;  //inter-char gap
    public Image image;
    public int gWidth;
    public int cHeight;
    public int columns;
    public int spacing = 1;
    public boolean numeric;

    private BitmapFont(Image image, int gWidth, int cHeight, int columns, boolean numeric) {
        this.padding = 2;
        this.image = image;
        this.gWidth = gWidth;
        this.cHeight = cHeight;
        this.columns = columns;
        this.numeric = numeric;
    }

    public static final BitmapFont createFont(String path, int cWidth, int cHeight, int columns, boolean numeric) {
        try {
            Image img = Image.createImage(path);
            return new BitmapFont(img, cWidth, cHeight, columns, numeric);
        } catch (IOException e) {
        }
        return null;
    }

    public final void drawString(Graphics g, String str, int x, int y, int anchor) {
        drawChars(g, str.toCharArray(), 0, str.length(), x, y, anchor);
    }

    public final void drawChars(Graphics g, char[] charArray, int offset, int length, int x, int y, int anchor) {
        // Uppercases in place, so an array passed straight to drawChars is changed; drawString
        // hands over a fresh array from toCharArray.
        for (int i = offset; i < offset + length; i++) {
            charArray[i] = Character.toUpperCase(charArray[i]);
        }
        if ((anchor & Graphics.RIGHT) != 0) {
            // Each glyph advances gWidth + spacing; with gWidth 6, spacing 1 and four characters,
            // RIGHT moves x left by 28 and HCENTER by 14.
            x -= (gWidth + spacing) * length;
            anchor &= ~Graphics.RIGHT;
            anchor |= Graphics.LEFT;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= ((gWidth + spacing) * length) >> 1;
            anchor &= ~Graphics.HCENTER;
            anchor |= Graphics.LEFT;
        }

        for (int i = offset; i < offset + length; i++) {
            drawChar(g, charArray[i], x + ((i - offset) * (gWidth + spacing)), y, anchor);
        }
    }

    public final void drawChar(Graphics g, char c, int x, int y, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        
        int tx = 0;
        int ty = 0;

        if (numeric) {
            tx = (c - '0') % columns;
            ty = (c - '0') / columns;
        } else {
            // Non-numeric characters are folded into one range before indexing; for example 'a'
            // becomes 'A' (0x41), whose index 0x41 - 0x1F = 34 gives cell 2 of row 2 with 16
            // columns.
            if (c >= 0xFFBF && c <= 0xFFFF) { // Full width symbol
                c -= 0xFF00;
            }
            if ((c >= 'a' && c <= 'z') || (c >= 0xE0 && c <= 0xFF)) { // Upercase
                c -= 0x20;
            }
            if (c >= 0xBF) { // Special chars
                c -= 100;
            }
            tx = ((char) (c - '\u001F')) % columns;
            ty = ((char) (c - '\u001F')) / columns;

        }

        if ((anchor & Graphics.BASELINE) != 0) {
            anchor &= ~Graphics.BASELINE;
            anchor |= Graphics.BOTTOM;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            anchor &= ~Graphics.VCENTER;
            y -= cHeight >> 1;
            anchor |= Graphics.TOP;
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= cHeight;
            anchor &= ~Graphics.BOTTOM;
            anchor |= Graphics.TOP;
        }

        // A glyph that would cross any edge of the current clip is skipped whole rather than cut.
        if (y < clipY) {
            return;
        }
        if (y + cHeight > clipY + clipH) {
            return;
        }

        if (x < clipX) {
            return;
        }
        if (x + gWidth > clipX + clipW) {
            return;
        }

        // The clip limits drawing to one cell, and the image is shifted left by tx cells of gWidth
        // + padding and up by ty rows of cHeight so that cell lands at x, y; the previous clip is
        // restored afterwards.
        g.setClip(x, y, gWidth, cHeight);
        g.drawImage(image, x - tx * (gWidth + padding), y - cHeight * ty, anchor);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
