/*
 * Contract for objects that can be drawn, advanced a frame, loaded and reset.
 */
package com.lannonia;

import android.graphics.Canvas;

public interface Animatable {

	public abstract void draw(Canvas canvas);

	public abstract void nextFrame();

	public abstract void load();

	public abstract void reset();
}
