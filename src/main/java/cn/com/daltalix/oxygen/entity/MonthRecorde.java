/*
 * Holds daily averages of oxygen and pulse with their add time string.
 */
package cn.com.daltalix.oxygen.entity;

public class MonthRecorde {
    public double average_day_oxygen;
    public double average_day_pulse;
    public String add_time;
}
