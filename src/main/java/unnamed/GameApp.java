package unnamed;

public interface GameApp
{
    /**
     * LoadingScreen calls setState(0) once loading ends or fails.
     */
    void setState(short state);

    boolean saveData(byte[] data);

    byte[] loadData();

    String[] getHelpLines();

    String[][] getTexts(int stage, boolean intro);

    String[][] getPageLines();
}
