/*
 * Draws one screen overlay onto a canvas when visible: an optional bitmap, optional text aligned
 * within the x, y, width, height box, then a red frame around that box.
 */
package com.lannonia;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class SpriteOverlay {
	public static byte TYPE_0 = 0;
	public static byte TYPE_1 = 1;
	public static byte TYPE_2 = 2;
	public static byte TYPE_3 = 3;
	public static byte TYPE_4 = 4;
	public static byte TYPE_5 = 5;
	public static byte TYPE_6 = 6;
	public static byte TYPE_7 = 7;
	public static byte TYPE_8 = 8;
	public static byte TYPE_9 = 9;
	public static byte TYPE_10 = 10;
	public static byte TYPE_11 = 11;
	public static byte TYPE_12 = 12;
	public static byte TYPE_13 = 13;
	public static byte TYPE_MAX = Byte.MAX_VALUE;
	
	public short x,y;
	public short width,height;
	public int textX,textY;
	public byte offsetX,offsetY;
	public short fontSize;
	public byte align;
	public int color;
	public Bitmap bitmap;
	public String text;
	public boolean visible;
	
	/**
	 * 进行图层渲染
	 */
	public final void draw(Canvas canvas) {
		if (this.visible) {
			if (bitmap!=null) {
				DrawUtils.drawBitmapTrans(canvas,bitmap,this.x,this.y,this.width,this.height,this.offsetX,this.offsetY);
			}
			if (this.text!=null) {
				// The current DrawUtils.getTextSize value is kept and swapped for color only while
				// this text is drawn, then restored, so other text keeps the previous setting.
				int defaultTextColor=DrawUtils.getTextSize();
				if (this.color!=defaultTextColor) {
					DrawUtils.setTextSize(this.color);
				}
				DrawUtils.drawAlignedOutlinedText(canvas,this.text,this.textX,this.textY,this.x,this.y,this.width,this.height,this.fontSize,this.align);
				if (this.color!=defaultTextColor) {
					DrawUtils.setTextSize(defaultTextColor);
				}
			}
			// Drawn whenever visible, even with no bitmap and no text.
			DrawUtils.drawRedFrame(canvas,this.x,this.y,this.width,this.height);
		}
	}
}
