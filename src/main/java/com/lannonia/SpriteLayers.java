/*
 * Sprites grouped into twelve layers, each an array resized on every add or removal through
 * Sprite.insertGap. The arrays live in a static field that only the constructor fills, so a
 * SpriteLayers must be constructed before any static method runs. add and remove keep each
 * sprite's layer byte and its array position together. collides tests two sprites' frame boxes for
 * overlap.
 */
package com.lannonia;

public final class SpriteLayers
{

    public SpriteLayers()
    {
        // 12 layers, each starting out empty
        layers = new Sprite[12][0];
    }

    /**
     * Hands spriteIndex and -1 to Sprite.insertGap and stores the returned array back in the
     * layer.
     */
    public static void removeAt(int index, int spriteIndex)
    {
        layers[index] = Sprite.insertGap(layers[index], spriteIndex, -1);
    }

    /**
     * Grows the layer by one slot at its end, then fills it, so new sprites come last in the
     * layer.
     */
    public static void add(int layer, Sprite spr)
    {
        int index= layers[layer].length;
        layers[layer] = Sprite.insertGap(layers[layer], index, 1);
        spr.layer = (byte)layer;
        layers[layer][index] = spr;
    }

    /**
     * Skips pairs 25 or more apart vertically. Compares box 2 of spr1 with box 1 of spr2 using
     * strict overlap, so boxes that only touch edges, or have zero or negative size, never
     * collide.
     */
    public static final boolean collides(Sprite spr1, Sprite spr2)
    {
        boolean result = false;

        if(Math.abs((spr1.posY - spr2.posY)) < 25)
        {
            int s1_x = spr1.posX + spr1.frameLeft(2);
            int s1_y = spr1.posY + spr1.frameTop(2);
            int s1_w = spr1.frameWidth(2);
            int s1_h = spr1.frameHeight(2);
            int s2_x = spr2.posX + spr2.frameLeft(1);
            int s2_y = spr2.posY + spr2.frameTop(1);
            int s2_w = spr2.frameWidth(1);
            int s2_h = spr2.frameHeight(1);
            result = s1_w > 0 && s1_h > 0 && s2_w > 0 && s2_h > 0
                     && s1_x < s2_x + s2_w
                     && s2_x < s1_x + s1_w
                     && s1_y < s2_y + s2_h
                     && s2_y < s1_y + s1_h;
        }
        return result;
    }


    /**
     * Matches by identity and scans from the end, so only the last occurrence is removed; an
     * absent sprite leaves the layer unchanged.
     */
    public static void remove(int layer, Sprite target)
    {
        int pos = layers[layer].length;

        while(--pos >= 0)
            if(target == layers[layer][pos])
            {
                removeAt(layer, pos);
                break;
            }
    }

    public static Sprite[][] layers = null;
}
