package unnamed;

/**
 * A new slot holds no data and refers to index 0.
 */
public final class SaveSlot
{
    public SlotData data;
    public int slotIndex;

    public SaveSlot()
    {
        this.data = null;
        this.slotIndex = 0;
    }
}
