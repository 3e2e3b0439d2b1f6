/*
 * Static drawing, timing and input helpers used across the program. All draw methods share one
 * static paint, so each sets the color and style it needs before drawing. Bitmap placement runs
 * from drawBitmapTrans or drawBitmapAligned into drawClippedRotatedBitmap, which applies one of
 * eight flip/rotate codes around a pivot. Text alignment relies on the fixed per-character widths
 * from measureText. A flashing rectangle is ticked by updateOverlay and painted by drawOverlay,
 * and key codes collect in keyBuffer through pushKeyByte and are tested by matchesKeySequence;
 * keyBuffer starts null, so clearKeyBuffer must run before either.
 */
package com.lannonia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import java.util.Random;

public final class DrawUtils
{
    /**
     * Key codes in arrival order, newest last; pushKeyByte grows it by one per nonzero code and
     * clearKeyBuffer empties it.
     */
    private static byte[] keyBuffer;

    /**
     * Consecutive zero codes pushed since the last real key; matchesKeySequence only tests while
     * it is 0.
     */
    private static byte keyCount;

    public static Activity activity = null;

    public static Canvas canvas;

    /**
     * Shared by every draw method, so color, style and flags set by one call carry over into the
     * next.
     */
    public static Paint paint = new Paint();

    public static Matrix matrix = new Matrix();

    /**
     * Read once at class load from the default paint, so later setTextSize calls on paint do not
     * update it.
     */
    public static Paint.FontMetrics fontMetrics = paint.getFontMetrics();

    public static int loadingTarget = 0;

    public static int overlayTimer = 0;

    public static int overlayColor = 0;

    public static int overlayX = 0;

    public static int overlayY = 0;

    public static int overlayWidth = 0;

    public static int overlayHeight = 0;

    public static int[] flashColors;

    public static int frameCounter = 0;

    /**
     * Ping-pongs an index 0..9 up then 9..0 down every 20 frames and blends linearly between two
     * colors; e.g. frameCounter 13 gives index 9 - 3 = 6, so red = -1302/9 + 232 = 88 (integer
     * division truncates), green = 690/9 + 134 = 210, blue = 1362/9 + 14 = 165. Index 0 gives
     * (232,134,14) and index 9 gives (15,249,241).
     */
    public static final int frameColor()
    {
        int colorIndex;

        if(frameCounter / 10 % 2 == 0)
            colorIndex = frameCounter % 10;
        else
            colorIndex = 9 - frameCounter % 10;

        int alpha = 0xff;
        int red = (-217 * colorIndex) / 9 + 232;
        int green = (115 * colorIndex) / 9 + 134;
        int blue = (227 * colorIndex) / 9 + 14;
        return alpha << 24 | (red << 16 & 0xff0000) | (green << 8 & 0xff00) | blue & 0xff;
    }

    public static int textSize = 16;

    public static Random random = new Random();

    private static final int[] crcTable = buildCrcTable();

    /**
     * Requires activity to be set first and assumes the resource is a BitmapDrawable, otherwise
     * the cast throws.
     */
    public static final Bitmap loadBitmap(int resID)
    {
        BitmapDrawable bd;

        bd = (BitmapDrawable) activity.getResources().getDrawable(resID);
        return bd.getBitmap();
    }

    /**
     * Color and timer are maintained by updateOverlay; position and size come from the overlay
     * fields set by callers.
     */
    public static final void drawOverlay(Canvas g)
    {
        if(overlayTimer > 0)
            fillRect(g, overlayX, overlayY, overlayWidth, overlayHeight, overlayColor);
    }

    public static final void fillScreen(Canvas g, int color)
    {
        g.drawARGB(color >> 24 & 0xff, color >> 16 & 0xff, color >> 8 & 0xff,
                color & 0xff);
    }

    /**
     * Leaves paint in STROKE style, which fillRect resets to FILL before its own use.
     */
    public static final void drawRedFrame(Canvas g, int x, int y, int w, int h)
    {
        paint.setColor(0xffff0000);
        paint.setStyle(Paint.Style.STROKE);
        g.drawRect(x, y, x + w, y + h, paint);
    }

    public static final void fillRect(Canvas g, int x, int y, int w, int h, int color)
    {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        g.drawRect(x, y, x + w, y + h, paint);
    }

    public static final void drawBitmap(Canvas g, Bitmap bmp, int x, int y)
    {
        g.drawBitmap(bmp, x, y, null);
    }

    public static final void drawBitmapAligned(Canvas g, Bitmap bmp,
            int x, int y, int anchor)
    {
        drawClippedRotatedBitmap(g, bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                anchor, x, y);
    }

    /**
     * Ceiling division counts the tiles needed, e.g. w = 100 with 32-pixel tiles gives 4 columns,
     * the last one cut off by the clip; save/restore keeps that clip from leaking to later
     * drawing.
     */
    public static final void tileBitmap(Canvas g, Bitmap bmp, int x, int y, int w, int h)
    {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int numTilesX = (w + bmpWidth - 1) / bmpWidth;
        int numTilesY = (h + bmpHeight - 1) / bmpHeight;
        int curX;
        g.save();
        clipRegion(g, x, y, w, h);
        for(int i = 0; i < numTilesY; i++)
        {
            curX = x;

            for(int j = 0; j < numTilesX; j++)
            {
                drawBitmapAligned(g, bmp, curX, y, 0);
                curX += bmpWidth;
            }

            y += bmpHeight;
        }

        g.restore();
    }

    public static final int getTextSize()
    {
        return textSize;
    }

    /**
     * The unsigned shift makes the value nonnegative before the modulo, giving min..max inclusive,
     * e.g. min 3, max 5 gives 3, 4 or 5; when max - min + 1 wraps to 0 the divisor becomes 1 and
     * min is returned.
     */
    public static final int randomInRange(int min, int max)
    {
        return ((random.nextInt() >>> 1) % (max - min + 1 == 0 ? 1 : max - min + 1)) + min;
    }

    /**
     * Treats each character as a fixed-width cell of 12 or 32 pixels for those sizes and 16 for
     * any other size, so "abc" at size 16 measures 48.
     */
    public static final int measureText(String s)
    {
        if(textSize == 12)
            return s.length() * 12;

        if(textSize == 32)
            return s.length() * 32;
        else
            return s.length() * 16;
    }

    public static final void setTextSize(int newSize)
    {
        textSize = newSize;
    }

    /**
     * The screen is fixed at 533 by 320 pixels; drawDigits aligns against the same extent.
     */
    public static final void clipToScreen(Canvas g)
    {
        clipRegion(g, 0, 0, 533, 320);
    }

    /**
     * Draws a frame five pixels wide: a four-pixel top edge from x, a right column at x + 4, a
     * four-pixel bottom edge from x + 1 and a left column from y + 1.
     */
    public static final void drawRectOutline(Canvas g, int x, int y, int h, int color)
    {
        fillRect(g, x, y, 4, 1, color);
        fillRect(g, (x + 5) - 1, y, 1, h - 1, color);
        fillRect(g, x + 1, (y + h) - 1, 4, 1, color);
        fillRect(g, x, y + 1, 1, h - 1, color);
    }

    public static final boolean hasFlag(int bitmask, int flag)
    {
        return (bitmask & flag) != 0;
    }

    /**
     * setFlags replaces all existing paint flags with anti-aliasing alone.
     */
    public static final void enableAntiAlias()
    {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Inclusive at tX and tY and exclusive at tX + tW and tY + tH, so a 10-wide rect at 0 holds x
     * 0..9.
     */
    public static final boolean inRect(int pX, int pY, int tX, int tY,
            int tW, int tH)
    {
        return pX >= tX && pX <= (tX + tW) - 1 && pY >= tY
                && pY <= (tY + tH) - 1;
    }

    /**
     * A zero code counts as an idle tick only while the buffer holds keys: three ticks are
     * counted, and a fourth consecutive one clears the buffer. Any nonzero code resets the tick
     * count and is appended at the end.
     */
    public static final void pushKeyByte(int keyCode)
    {
        if(keyCode == 0)
        {
            if(keyBuffer.length > 0)
                if(keyCount < 3)
                {
                    keyCount++;
                } else
                {
                    clearKeyBuffer();
                }
        } else
        {
            keyCount = 0;
            int len = keyBuffer.length;
            keyBuffer = insertByte(keyBuffer, len);
            keyBuffer[len] = (byte)keyCode;
        }
    }

    /**
     * Bit 4 keeps x as the left edge, bit 8 right-aligns the width inside w, and neither centers
     * it; e.g. width 20, x 0, w 100, anchor 0 gives 0 + (80 >> 1) = 40.
     */
    private static int alignHorizontal(int width, int x, int w, int anchor)
    {
        if((anchor & 4) == 0)
            if((anchor & 8) != 0)
                x = x + w - width;
            else
                x = x + (w - width >> 1);
        return x;
    }
    /**
     * Returns a new array one longer with a zero gap at index start, which must lie between 0 and
     * src.length.
     */
    public static final byte[] insertByte(byte src[], int start)
    {
        int len = src.length;
        byte newArr[] = new byte[len + 1];
        System.arraycopy(src, 0, newArr, 0, start);
        System.arraycopy(src, start, newArr, start + 1, len - start);
        return newArr;
    }

    public static final void clipRegion(Canvas g, int x, int y, int w, int h)
    {
        g.clipRect(x, y, x + w, y + h);
    }

    public static void clearKeyBuffer()
    {
        keyBuffer = new byte[0];
        keyCount = 0;
    }

    public static final void printLine(String text)
    {
        System.out.println(text);
    }

    /**
     * Positions use measureText and textSize, not the real glyph bounds, so alignment is only as
     * accurate as those fixed widths.
     */
    public static final void drawAlignedOutlinedText(Canvas g, String s, int textColor,
            int outlineColor, int x, int y, int w, int h, int outlineMask, int anchor)
    {
        drawOutlinedText(g, s, alignHorizontal(measureText(s), x, w, anchor), alignVertical(textSize, y, h, anchor), textColor, outlineColor, outlineMask);
    }

    /**
     * Alternates the overlay between the first two flashColors on even and odd frames while the
     * timer is positive, and counts the timer down on every call.
     */
    public static final void updateOverlay()
    {
        if(overlayTimer > 0)
            if(frameCounter % 2 == 0)
                overlayColor = flashColors[0];
            else
                overlayColor = flashColors[1];
        overlayTimer--;
    }

    /**
     * Codes 4 and up swap width and height for alignment; trans is then forwarded as the rotation
     * code, not as an anchor.
     */
    public static final void drawBitmapTrans(Canvas g, Bitmap bmp, int x, int y, int w, int h, int trans, int anchor)
    {
        int bmpWidth;
        int bmpHeight;

        // transforms from 4 upwards are rotated by 90 degrees, so width and height swap
        if(trans < 4)
        {
            bmpWidth = bmp.getWidth();
            bmpHeight = bmp.getHeight();
        } else
        {
            bmpWidth = bmp.getHeight();
            bmpHeight = bmp.getWidth();
        }

        drawBitmapAligned(g, bmp, alignHorizontal(bmpWidth, x, w, anchor), alignVertical(bmpHeight, y, h, anchor), trans);
    }

    /**
     * Same scheme as alignHorizontal on the vertical axis: bit 0x10 keeps y, bit 0x20 aligns the
     * bottom edge and neither centers.
     */
    private static int alignVertical(int height, int y, int h, int anchor)
    {
        if((anchor & 0x10) == 0)
            if((anchor & 0x20) != 0)
                y = y + h - height;
            else
                y = y + (h - height >> 1);
        return y;
    }

    /**
     * Anchor 20 sets bits 4 and 0x10, so left and bottom pass through unchanged. Each character
     * minus '0' becomes a tile index, and digits advance by tile width plus a one-pixel gap.
     */
    public static final void drawDigits(Canvas g, TileSet tset, String s, int left, int bottom)
    {
        left = alignHorizontal((tset.tileWidth(0) + 1) * s.length() - 1, left, 533, 20);
        bottom = alignVertical(tset.tileHeight(0), bottom, 320, 20);

        for(int i = 0; i < s.length(); i++)
        {
            int digit = s.charAt(i) - 48;
            tset.drawTile(g, digit, left, bottom);
            left += tset.tileWidth(digit) + 1;
        }
    }

    /**
     * The canvas is transformed around the pivot, then the clip rect is shifted by shift1/shift2
     * so the transformed cell lands right of and below the pivot. E.g. code 3 with a 16x16 cell at
     * pivot (100,50) clips (84,34)-(100,50), which a 180-degree turn maps onto (100,50)-(116,66).
     * Codes outside 0..7 draw untransformed.
     */
    public static final void drawClippedRotatedBitmap(Canvas g, Bitmap bmp,
            int clip_x, int clip_y, int clip_w, int clip_h,
            int rot, int pivot_x, int pivot_y)
    {
        g.save();
        int shift1 = 0;
        int shift2 = 0;

        switch(rot)
        {
            case 0: // 000
                break;

            case 3: // 011
                g.rotate(180, pivot_x, pivot_y);
                shift1 = clip_w;
                shift2 = clip_h;
                break;

            case 4: // 100
                g.scale(-1, 1, pivot_x, pivot_y);
                g.rotate(90, pivot_x, pivot_y);
                break;

            case 7: // 111
                g.scale(-1, 1, pivot_x, pivot_y);
                g.rotate(270, pivot_x, pivot_y);
                shift1 = clip_w;
                shift2 = clip_h;
                break;

            case 1: // 001
                g.scale(-1, 1, pivot_x, pivot_y);
                g.rotate(180, pivot_x, pivot_y);
                shift2 = clip_h;
                break;

            case 2: // 010
                g.scale(-1, 1, pivot_x, pivot_y);
                shift1 = clip_w;
                break;

            case 5: // 101
                g.rotate(90, pivot_x, pivot_y);
                shift2 = clip_h;
                break;

            case 6: // 110
                g.rotate(270, pivot_x, pivot_y);
                shift1 = clip_w;
                break;
        }

        // Restricts drawing to one clip_w by clip_h cell of the sheet; the bitmap offset puts
        // source point (clip_x, clip_y) at the cell's corner.
        g.clipRect(pivot_x - shift1, pivot_y - shift2, pivot_x - shift1 + clip_w, pivot_y - shift2 + clip_h);
        g.drawBitmap(bmp, pivot_x - shift1 - clip_x, pivot_y - shift2 - clip_y, null);
        g.restore();
    }

    /**
     * The outline is drawn in outlineColor and the final text in textColor.
     */
    public static final void drawOutlinedText(Canvas g, String s, int left, int bottom,
            int textColor, int outlineColor, int outlineMask)
    {
        // Each outlineMask bit selects one of nine offsets in row-major order from (-1,-1) to
        // (+1,+1); e.g. 0x1FF draws all nine and 2 draws only at (left, bottom - 1). The real text
        // is then drawn on top in textColor.
        paint.setColor(textColor);
        paint.setTextSize(textSize);

        if(outlineMask != 0)
        {
            paint.setColor(outlineColor);

            for(int y = bottom - 1; y <= bottom + 1; y++)
                for(int x = left - 1; x <= left + 1; x++)
                {
                    if((outlineMask & 1) != 0)
                        g.drawText(s, x, y, paint);
                    outlineMask >>= 1;
                }

        }
        paint.setColor(textColor);

        g.drawText(s, left, bottom, paint);
    }

    /**
     * Fails while idle ticks are counted or the pattern is longer than the history; otherwise
     * compares the pattern to the newest bytes, e.g. buffer [5,1,2] matches pattern [1,2], and a
     * match clears the buffer so it fires once.
     */
    public static boolean matchesKeySequence(byte pat[])
    {
        boolean match = false;

        if(keyCount != 0 || pat.length > keyBuffer.length)
            return match;
        int len = pat.length;

        for(int i = 1; i <= len; i++)
            if(pat[len - i] - keyBuffer[keyBuffer.length - i] != 0)
                return false;

        clearKeyBuffer();
        return true;
    }

    public static long seed = 1;

    /**
     * For each of the 256 indices, shifts right eight times and XORs in the constant whenever the
     * dropped low bit was set.
     */
    private static final int[] buildCrcTable()
    {
        int[] table = new int[256];

        // i - table index
        for(int i = 0; i < 256; i++)
        {
            int val = i;

            for(int bit = 0; bit < 8; bit++)
                if((val & 1) != 0)
                    val = 0xedb88320 ^ val >>> 1;
                else
                    val >>>= 1;

            table[i] = val;
        }

        return table;
    }

    static char[] hexDigits = new char[]
    {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'a', 'b', 'c', 'd', 'e', 'f'
    };

}
