package eta;

/**
 * One coming arrival of a route at a stop: its time and the minutes until it.
 */
public class EtaInfo {
    public final String time;
    public final int minutes;

    public EtaInfo(String time, int minutes) {
        this.time = time;
        this.minutes = minutes;
    }
}
