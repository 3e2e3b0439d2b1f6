/*
 * Lays out a string as wrapped lines with inline style markup, draws a window of those lines onto
 * a canvas, and moves that window in response to input. setText must run before draw or
 * scrollStep, because it builds the lines, the style markers and the sizes that both of them read.
 * draw renders from scrollPos and switches style at each marker. scrollStep moves scrollPos
 * according to mode and returns true when the box is done.
 */
package com.lannonia;

import android.graphics.Canvas;

import com.galvilin.GameView;

import java.util.Vector;

public final class TextBox {

	public static final int MODE_STEP = 0;
	public static final int MODE_ROLL = 1;
	public static final int MODE_SCROLL = 2;
	/**
	 * Style bits: FIT_WIDTH shrinks the width to the widest line, FIT_HEIGHT shrinks the height to
	 * the content, NO_SCROLL sizes the box to all content.
	 */
	public static final int FIT_WIDTH = 1;
	public static final int FIT_HEIGHT = 2;
	public static final int NO_SCROLL = 4;
	public int mode;
	private String[] lines;
	private int lineHeight;
	public int outlineMask;
	public int textWidth;
	public int textHeight;
	private int contentHeight;
	private int viewHeight;
	private int maxWidth;
	private int visibleHeight;
	private boolean scrollable;
	private int scrollPos;
	int lastInput;
	int scrollAnchor;
	public int borderColor;
	public int textColor;
	public int outlineColor;
	public int shadowColor;
	public int backgroundColor;
	public int styleFlags;
	public int wrapWidth;
	/**
	 * Four input masks read by scrollStep. In step mode they are line up, line down, page up and
	 * page down. keys[3] also pages in roll mode, and keys[0] and keys[1] pause and speed up
	 * scroll mode.
	 */
	public int[] keys = { 4100, 8448, 0, 262176 };
	private int holdCount;
	public int scrollSpeed;
	/**
	 * Each marker holds line index, character offset in that line, outline mask, text colour and
	 * outline colour.
	 */
	private int[][] markers;
	public int anchor;

	public TextBox(int mode, int maxWidth, int viewHeight, int styleFlags) {
		this.anchor = 6;
		this.outlineMask = 0;
		this.borderColor = -10066330;
		this.shadowColor = -5592406;
		this.scrollSpeed = 2;
		this.holdCount = 0;
		this.mode = mode;
		this.maxWidth = maxWidth;
		this.viewHeight = viewHeight;
		this.textColor = 0xff000000;
		this.outlineColor = 0xffff0000;
		this.backgroundColor = 0;
		this.styleFlags = styleFlags;
		this.markers = new int[0][];
		if (MODE_SCROLL == mode) {
			scrollPos = -viewHeight;
		}
	}

	public final void draw(Canvas canvas, int x, int y) {

		DrawUtils.fillRect(canvas, x, y, this.textWidth, this.textHeight,
				this.backgroundColor);
		canvas.save();
		// Lines partly scrolled out of the box are cut at its edges.
		DrawUtils.clipRegion(canvas, x, y, this.textWidth, this.textHeight);
		int curX;
		int curY;

		int startLine;
		if (this.mode == MODE_SCROLL && scrollPos < 0) {
			curY = -scrollPos;
			startLine = 0;
		} else {
			startLine = scrollPos / this.lineHeight;
			curY = -scrollPos % this.lineHeight;
		}
		int endLine;
		if (this.mode == MODE_ROLL) {
			endLine = this.visibleHeight;
		} else {
			endLine = this.textHeight;
		}
		int oldTextSize = DrawUtils.getTextSize();

		int mask = this.outlineMask;

		int color = textColor;
		int outline = outlineColor;
		// take the style of the last marker before the first visible line
		int j;
		for (j = markers.length - 1; j >= 0; j--) {
			if (markers[j][0] < startLine) {
				mask = markers[j][2];
				color = markers[j][3];
				outline = markers[j][4];
				break;
			}
		}

		j++;
		while ((startLine < this.lines.length) && (curY < endLine)) {
			int lastMarker = j;
			curX = 0;
			int i = 0;
			// Each remaining marker on this line ends the segment so far, which is drawn in the
			// old style, and sets the style for the rest of the line.
			for (; j < this.markers.length; j++) {

				if (this.markers[j][0] == startLine) {
					String substring = lines[startLine].substring(i,
							markers[j][1]);
					i = this.markers[j][1];
					DrawUtils.drawAlignedOutlinedText(canvas, substring, color,
							outline, x + curX, DrawUtils.textSize + (y + curY),
							this.wrapWidth, DrawUtils.textSize, mask,
							this.anchor);
					curX += DrawUtils.measureText(substring);
					mask = markers[j][2];
					color = markers[j][3];
					outline = markers[j][4];
					lastMarker = j;
				}
			}
			DrawUtils.drawAlignedOutlinedText(canvas, lines[startLine].substring(
					i, lines[startLine].length()), color, outline, x
					+ curX, DrawUtils.textSize + (y + curY), this.wrapWidth,
					DrawUtils.textSize, mask, this.anchor);
			curY += this.lineHeight;
			startLine++;
			j = lastMarker;
		}
		DrawUtils.setTextSize(oldTextSize);
		canvas.restore();
		// A 5-pixel column at the right edge, which setText left free by wrapping 5 pixels
		// narrower, holding a thumb and small arrows at each end.
		if (this.scrollable) {
			int rightx = (x + this.textWidth) - 5;
			int y1 = y + 5 - 1;
			int height1 = this.textHeight - 5 - 3;
			DrawUtils.drawRectOutline(canvas, rightx, y, 5, this.borderColor);
			DrawUtils.drawRectOutline(canvas, rightx, y + this.textHeight - 5,
					5, this.borderColor);
			DrawUtils.drawRectOutline(canvas, rightx, y1, height1,
					this.borderColor);
			// The thumb is sized by the visible share of the content, with a minimum of 1. With
			// textHeight 64, contentHeight 130 and height1 56 it is 54*64/130 = 26. It moves from
			// y1+1 at scrollPos 0 to y1+29 at scrollPos 66.
			int drawHeight = ((height1 - 2) * this.textHeight) / this.contentHeight;
			if (drawHeight <= 0) {
				drawHeight = 1;
			}
			int drawY = y1
					+ ((height1 - 2 - drawHeight) * this.scrollPos / (this.contentHeight - this.textHeight))
					+ 1;
			DrawUtils.fillRect(canvas, rightx + 2, y + 1, 1, 1, this.shadowColor);
			DrawUtils.fillRect(canvas, rightx + 1, y + 2, 1, 1, this.shadowColor);
			DrawUtils.fillRect(canvas, rightx + 3, y + 2, 1, 1, this.shadowColor);
			DrawUtils.fillRect(canvas, rightx + 2, (y + this.textHeight) - 2, 1, 1,
					this.shadowColor);
			DrawUtils.fillRect(canvas, rightx + 1, (y + this.textHeight) - 3, 1, 1,
					this.shadowColor);
			DrawUtils.fillRect(canvas, rightx + 3, (y + this.textHeight) - 3, 1, 1,
					this.shadowColor);
			DrawUtils.fillRect(canvas, rightx + 1, drawY, 3, drawHeight, this.shadowColor);
		}
	}

	public final void setText(String s) {
		int oldTextSize = DrawUtils.getTextSize();
		if (lines != null) {
			markers = null;
			this.markers = new int[0][];
			lines = null;
		}
		// Lines sit textSize plus a 2-pixel gap apart. contentHeight subtracts the gap after the
		// last line.
		lineHeight = DrawUtils.textSize + 2;
		Vector v = new Vector();
		wrapWidth = maxWidth;

		scrollable = false;
		StringBuffer sb = new StringBuffer();
		int mask = outlineMask;

		int color = textColor;
		int outlineColor = this.outlineColor;
		int length = s.length();
		int i = 0;
		for (;;) {
			if (length <= i) {
				break;
			}
			if ((s.charAt(i) == '\n') || (s.charAt(i) == '|')) {
				v.addElement(sb.toString());
				sb.setLength(0);
			} else if (s.charAt(i) == '`') {
				// inline markup: `c and `b set the text and outline colours (six hex digits), `s the outline
				int k = markers.length;
				int[][] oldMarkers = markers;
				markers = new int[k + 1][];
				System.arraycopy(oldMarkers, 0, markers, 0, k);
				markers[k] = new int[5];
				// The marker records the line being built and the character offset within it,
				// followed by the style in force after this markup.
				markers[k][0] = v.size();
				markers[k][1] = sb.length();
				// An unknown letter after the backtick adds a marker with the style unchanged and
				// leaves that letter to be read as text.
				switch (s.charAt(i + 1)) {
				case 's':

					i += 2;
					switch (s.charAt(i)) {
					case 'N':
						mask = 0;
						break;
					case 'C':
						mask = 170;
						break;
					case 'S':
						mask = 256;
						break;
					case 'A':
						mask = 495;
						break;
					}

					break;
				case 'c':
					color = 0xff000000
							| Integer.valueOf(s.substring(i + 2, i + 8), 16)
									.intValue();
					// Stops on the last hex digit, so with the loop's i++ the backtick, the letter
					// and the six digits are all consumed.
					i += 7;
					break;
				case 'b':
					outlineColor = 0xff000000
							| Integer.valueOf(s.substring(i + 2, i + 8), 16)
									.intValue();
					i += 7;
					break;
				}
				markers[k][2] = mask;
				markers[k][3] = color;
				markers[k][4] = outlineColor;
			} else {
				sb.append(s.charAt(i));

				// The character that overflowed is removed and i is stepped back, so that
				// character starts the next line.
				if (DrawUtils.measureText(sb.toString()) > wrapWidth) {
					sb.setLength(sb.length() - 1);
					i--;
					v.addElement(sb.toString());
					sb.setLength(0);
				}
			}
			// The last character closes the final line, so a trailing newline adds one empty line
			// and an empty string gives no lines.
			if (i == length - 1) {
				v.addElement(sb.toString());
			}

			// text overflows: restart wrapping with room for the scroll bar
			if (mode == MODE_STEP
					&& !scrollable
					&& (styleFlags & NO_SCROLL) == 0) {
				// Example: lineHeight 22 and viewHeight 64 fit three lines exactly (3*22-2 = 64).
				// The box turns scrollable at a fourth line, or at three if characters remain
				// after this one.
				int height = v.size() * lineHeight - 2;
				if (height > viewHeight
						|| (height == viewHeight && i < length - 1)) {
					scrollable = true;
					// Restarts from the first character with 5 pixels less width for the scroll
					// bar, with the lines, markers and style of the first pass dropped. This
					// happens at most once per call.
					i = -1;
					wrapWidth = maxWidth - 5;
					v.removeAllElements();
					sb.setLength(0);
					markers = new int[0][];
					mask = outlineMask;
					color = textColor;
					outlineColor = this.outlineColor;
				}
			}

			i++;
		}
		lines = new String[v.size()];
		v.copyInto(lines);
		contentHeight = lines.length * lineHeight - 2;
		if ((styleFlags & FIT_WIDTH) != 0) {
			wrapWidth = 0;
			for (i = 0; i < lines.length; i++) {
				int j = DrawUtils.measureText(lines[i]);
				if (j > wrapWidth) {
					wrapWidth = j;
				}
			}
			this.textWidth = wrapWidth;
			if (scrollable) {
				this.textWidth += 5;
			}
		} else {
			this.textWidth = maxWidth;
		}
		if ((styleFlags & NO_SCROLL) != 0) {
			this.textHeight = contentHeight;
			visibleHeight = contentHeight;
		} else {
			// Rounds the view down to whole lines: viewHeight 64 with lineHeight 22 gives 66/22 =
			// 3 lines, 66 pixels. FIT_HEIGHT keeps contentHeight when it fits, and otherwise uses
			// those lines without the final gap, 64.
			visibleHeight = (viewHeight + 2) / lineHeight * lineHeight;
			if ((styleFlags & FIT_HEIGHT) != 0) {
				this.textHeight = contentHeight <= viewHeight ? contentHeight
						: visibleHeight - 2;
			} else {
				this.textHeight = viewHeight;
			}
		}
		DrawUtils.setTextSize(oldTextSize);
	}

	public final boolean scrollStep() {
		if (lines == null || lines.length == 0) {
			return true;
		}
		switch (mode) {
		case MODE_STEP:

			// On press, the touch Y and scrollPos are recorded. While held, moving the finger up
			// by d scrolls down by d.
			if (GameView.hasPressed(134217728)) {
				lastInput = GameView.touchY;
				scrollAnchor = scrollPos;
			} else if (GameView.hasHeld(134217728)) {
				scrollPos = -GameView.touchY + lastInput + scrollAnchor;
			}
			// A key acts on its first press, or on every call once keys have been held for more
			// than 5 calls. Only the first matching key in this order acts.
			if ((holdCount > 5 && GameView.hasHeld(keys[0]))
					|| GameView.hasPressed(keys[0])) {
				scrollPos -= lineHeight;
			} else if ((holdCount > 5 && GameView.hasHeld(keys[1]))
					|| GameView.hasPressed(keys[1])) {
				scrollPos += lineHeight;
			} else if ((holdCount > 5 && GameView.hasHeld(keys[2]))
					|| GameView.hasPressed(keys[2])) {
				scrollPos -= visibleHeight;
			} else if ((holdCount > 5 && GameView.hasHeld(keys[3]))
					|| GameView.hasPressed(keys[3])) {

				if (scrollPos >= contentHeight - textHeight) {
					return true;
				}
				scrollPos += visibleHeight;
			}
			if (GameView.hasHeld(keys[0] | keys[1] | keys[2] | keys[3])) {
				holdCount++;
			} else {
				holdCount = 0;
			}
			// The upper clamp runs first, so when the content is shorter than the box the lower
			// clamp wins: contentHeight 40 and textHeight 64 give -24, then 0.
			if (scrollPos + textHeight > contentHeight) {
				scrollPos = contentHeight - textHeight;
			}
			if (scrollPos < 0) {
				scrollPos = 0;
			}
			break;

		case MODE_ROLL:
			if (GameView.hasPressed(0x8000000
					| keys[3])) {
				// With contentHeight 130 and visibleHeight 66, the first press moves scrollPos
				// from 0 to 66, and the next press returns true.
				if (scrollPos + visibleHeight < contentHeight) {
					scrollPos += visibleHeight;
				} else {
					return true;
				}
			}
			break;

		case MODE_SCROLL:
			// Holding the touch bit or keys[0] pauses the scroll, and holding keys[1] makes it
			// four times faster.
			if (!GameView.hasHeld(0x8000000
					| keys[0])) {

				if (GameView.hasHeld(keys[1])) {
					scrollPos += scrollSpeed * 4;
				} else {
					scrollPos += scrollSpeed;
				}
			}
			// Once the last line has scrolled past the top, the position rewinds to just below the
			// box and the call reports completion.
			if (scrollPos >= contentHeight) {
				scrollPos = -textHeight;
				return true;
			}
		}
		return false;
	}
}
