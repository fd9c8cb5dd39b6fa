/*
 * Holds one app version record: names, number, remark, download URL, type and creation time.
 */
package cn.com.daltalix.oxygen.entity;

public class VersionInfo {
	public int id;
	public String versionName;
	public int versionNo;
	public String remark;
	public String downloadUrl;
	public int appType;
	public long creatTime;
}
