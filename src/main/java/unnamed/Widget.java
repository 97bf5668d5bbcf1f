package unnamed;

public abstract class Widget {
  public boolean enabled = true;

  /**
   * Disabling calls stop every time, even when already disabled. Enabling has no hook.
   */
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
    if (!enabled) {
       this.stop();
    }
  }

  public void stop() {
  }

  public abstract void play(int id, int loops);
}
