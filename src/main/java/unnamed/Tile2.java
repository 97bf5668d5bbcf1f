package unnamed;

/**
 * A map cell: the unit standing on it, if any, and its terrain id (an index into the cut
 * scene.png). A new cell holds no unit and terrain 0.
 */
public final class Tile2
{
    public Tile unit;
    public int terrain;

    public Tile2()
    {
        this.unit = null;
        this.terrain = 0;
    }
}
