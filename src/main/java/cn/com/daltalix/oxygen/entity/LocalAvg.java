/*
 * Mutable holder for an oxygen average, a bmp average and a time string, with a full constructor,
 * an empty one and plain getters and setters.
 */
package cn.com.daltalix.oxygen.entity;

public class LocalAvg {

    public double average_oxygen;
    public double average_bmp;
    /**
     * Stored as a String; no format is checked here.
     */
    public String addtime;

    public LocalAvg(double average_oxygen, double average_bmp, String addtime) {
        this.average_oxygen = average_oxygen;
        this.average_bmp = average_bmp;
        this.addtime = addtime;
    }

    public LocalAvg() {
    }

    public String getAddtime() {
        return addtime;
    }

    public double getAverage_bmp() {
        return average_bmp;
    }

    public double getAverage_oxygen() {
        return average_oxygen;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setAverage_bmp(double average_bmp) {
        this.average_bmp = average_bmp;
    }

    public void setAverage_oxygen(double average_oxygen) {
        this.average_oxygen = average_oxygen;
    }
}
