/*
 * Plain holder for one cloud measurement record with its member, averages, add time and file
 * strings.
 */
package cn.com.daltalix.oxygen.entity;

public class CloudRecorderInfo {
	public int id;
	public int member_id;
	public double average_oxygen;
	public double average_pi;//血氧弥散指数
	public double average_pluse_rate;
	public String add_time;
	public String pluse_rate_files;
	public String oxygen_files;
}
