/*
 * Serializable holder for one family member's profile: name, age, sex, mid, image string, height
 * and weight.
 */
package cn.com.daltalix.oxygen.entity;

import java.io.Serializable;

public class Familyinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String name;
	public int age;
	public String sex;
	public int mid;
	public String userimg;
	public double height;
	public double weight;
	
}
