package ixmetec.chronicbrowser;

/**
 * Stopwatch for log output: stop returns the milliseconds since start.
 */
public class StopUhr {

    private long startTime = System.currentTimeMillis();

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public int stop() {
        return (int) (System.currentTimeMillis() - startTime);
    }
}
