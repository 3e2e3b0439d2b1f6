package com.lannonia;

/**
 * One placed group read from the map stream. Constructor arguments follow the stream order.
 */
public final class SpriteGroup {
	final TileMap owner;
	public String name;
	public short x,y;
	public byte kind;
	public byte layer;
	public byte frameCount;

	SpriteGroup(TileMap tileMap, String name, byte kind, short x, short y, byte layer, byte frameCount) {
		this.owner = tileMap;
		this.name = name;
		this.kind = kind;
		this.layer = layer;
		this.x = x;
		this.y = y;
		this.frameCount = frameCount;
	}
}
