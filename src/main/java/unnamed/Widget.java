package unnamed;

public abstract class Widget {
  public boolean enabled = true;

  /**
   * Disabling calls onDisabled every time, even when already disabled. Enabling has no hook.
   */
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
    if (!enabled) {
       this.onDisabled();
    }
  }

  public void onDisabled() {
  }

  public abstract void onPointerMoved(int x, int y);
}
