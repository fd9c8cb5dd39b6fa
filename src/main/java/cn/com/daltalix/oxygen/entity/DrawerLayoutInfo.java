/*
 * Pairs a display name and an icon resource id with a raw Class.
 */
package cn.com.daltalix.oxygen.entity;

public class DrawerLayoutInfo {
	public String name;
	public Class mClass;
	public int icon;

	public DrawerLayoutInfo(String name,Class c , int icon){
		this.name=name;
		this.mClass=c;
		this.icon=icon;
	}
}
