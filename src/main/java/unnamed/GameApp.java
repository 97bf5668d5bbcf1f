package unnamed;

public interface GameApp
{
    /**
     * LoadingScreen calls setState(0) once loading ends or fails.
     */
    void setState(short p0);

    boolean saveData(byte[] p0);

    byte[] loadData();

    String[] getMenuItems();

    String[][] getTexts(int p0, boolean p1);

    String[][] getPageLines();
}
