/*
 * Generic response wrapper holding a code, message text, a list of T, a fragment flag and a method
 * name.
 */
package cn.com.daltalix.oxygen.entity;

import java.util.ArrayList;

public class Result<T> {

	public int msg;
	public String msgbox;
	public ArrayList<T> data;
	public boolean isFragment;
	public String method;

	@Override public String toString() {
		return "Result [msg=" + msg + ", msgbox=" + msgbox + ", data=" + data + ", isFragment=" + isFragment + ", method=" + method + "]";
	}
}
