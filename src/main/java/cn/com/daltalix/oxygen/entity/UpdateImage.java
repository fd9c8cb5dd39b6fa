/*
 * Holds a single user image URL string.
 */
package cn.com.daltalix.oxygen.entity;

public class UpdateImage {
	public String user_img_url;
}
