/*
 * Holds one group record read from map data (name, kind, position, direction and value) together
 * with the map that loaded it.
 */
package com.lannonia;

public final class SpriteGroup {
	final TileMap owner;
	public String name;
	public short x,y;
	public byte kind;
	public byte direction;
	public byte value;

	SpriteGroup(TileMap tileMap, String name, byte kind, short x, short y, byte direction, byte value) {
		this.owner = tileMap;
		this.name = name;
		this.kind = kind;
		this.direction = direction;
		this.x = x;
		this.y = y;
		this.value = value;
	}
}
