/*
 * ORMLite entity for one locally saved measurement: a family link, the time, oxygen and bmp
 * averages, PI, a state code and paths to the oxygen and bmp data files.
 */
package cn.com.daltalix.oxygen.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Recorders {

    /**
     * The database assigns this on insert; no constructor sets it, so it stays 0 until the row is
     * saved.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public int family_id;
    @DatabaseField
    public String family_name;
    @DatabaseField
    public String addTime;
    @DatabaseField
    public int average_oxy;
    @DatabaseField
    public int average_bmp;
    @DatabaseField
    public double average_pi;//血氧弥散指数
    @DatabaseField
    public int state;
    @DatabaseField
    public String oxyFilePath;
    @DatabaseField
    public String bmpFilePath;

    public Recorders(int family_id, String family_name, String addTime, int average_oxy, int average_bmp, double average_pi,
                     int state, String oxyFilePath, String bmpFilePath) {
        this.family_id = family_id;
        this.family_name = family_name;
        this.addTime = addTime;
        this.average_oxy = average_oxy;
        this.average_bmp = average_bmp;
        this.average_pi = average_pi;
        this.state = state;
        this.oxyFilePath = oxyFilePath;
        this.bmpFilePath = bmpFilePath;
    }

    /**
     * Leaves the family fields, state, PI and file paths at 0 or null.
     */
    public Recorders(String addTime, int average_oxy, int average_bmp) {
        this.addTime = addTime;
        this.average_oxy = average_oxy;
        this.average_bmp = average_bmp;
    }

    /**
     * Same as the three-argument form, but also sets the PI average.
     */
    public Recorders(String addTime, int average_oxy, int average_bmp, double average_pi) {
        this.addTime = addTime;
        this.average_oxy = average_oxy;
        this.average_bmp = average_bmp;
        this.average_pi = average_pi;
    }

    /**
     * Empty constructor, which ORMLite needs to build rows it reads.
     */
    public Recorders() {
    }
}
