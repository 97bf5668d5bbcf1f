package unnamed;

/**
 * A new slot holds no data and refers to index 0.
 */
public final class Tile2
{
    public Tile tile;
    public int imageIndex;

    public Tile2()
    {
        this.tile = null;
        this.imageIndex = 0;
    }
}
