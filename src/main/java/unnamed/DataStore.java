package unnamed;

public interface DataStore
{
    /**
     * LoadingCanvas calls setIndex(0) once loading ends or fails.
     */
    void setIndex(short p0);

    boolean load(byte[] p0);

    byte[] serialize();

    String[] getNames();

    String[][] getEntries(int p0, boolean p1);

    String[][] getAll();
}
