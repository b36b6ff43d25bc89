/*
 * Pairs a timer interval in minutes with the label its row shows.
 */
package models;

public class TimerOption {
    public int minutes;
    public String title;

    public TimerOption(int minutes, String title) {
        this.minutes = minutes;
        this.title = title;
    }
}
