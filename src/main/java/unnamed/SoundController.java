package unnamed;

public abstract class SoundController
{
    public boolean enabled;

    public SoundController()
    {
        this.enabled = true;
    }

    /**
     * Disabling stops whatever is playing; enabling again does not resume it.
     */
    public final void setEnabled(boolean state)
    {
        this.enabled = state;
        if (!this.enabled) this.stopAll();
    }

    /**
     * Play a sound track. track id and loop count.
     *
     * @param p0 sound id
     * @param p1 loop count
     */
    public abstract void play(int p0, int p1);

    public void stopAll()
    {
    }
}
