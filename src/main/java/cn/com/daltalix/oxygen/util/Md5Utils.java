/*
 * Hashes a string with MessageDigest MD5 and returns the digest as uppercase hex. Any failure is
 * logged and null is returned.
 */
package cn.com.daltalix.oxygen.util;

import android.util.Log;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 把字符转变成md5返回
 */
public abstract class Md5Utils {

	/**
	 * Each byte becomes two hex digits. A negative byte is shifted up by 256, so -1 becomes 255,
	 * "ff". Values under 16 get a leading zero, so 10 becomes "0a". A 16-byte MD5 gives 32
	 * uppercase characters.
	 */
	private static String bytesToHex(byte[] bytes) {   
        StringBuffer md5str = new StringBuffer();   
          
        //把数组每一字节换成16进制连成md5字符串   
        int digital;   
        for (int i = 0; i < bytes.length; i++) {   
            digital = bytes[i];   
            if (digital < 0) {   
                digital += 256;   
            }   
            if (digital < 16) {   
                md5str.append("0");   
            }   
            md5str.append(Integer.toHexString(digital));   
        }   
        return md5str.toString().toUpperCase(Locale.ENGLISH);   
	}

	public static String md5(String paramStr) {
		try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes without a charset uses the platform default.
            byte[] bytes = paramStr.getBytes();
			md.update(bytes);

            StringBuffer sb = new StringBuffer();
			String s = null;
			try {
				// digest(bytes) adds these bytes after the ones given to update and then finishes
				// the hash.
				byte[] bs = md.digest(sb.toString().getBytes("UTF-8"));
				s = bytesToHex(bs);
			} catch (Exception e) {
				Log.e("com.easaa.Tools.MD5", "MD5加密失败", e);
			}
			return s;
		} catch (Exception e) {
			Log.e("com.easaa.Tools.MD5", "MD5加密失败", e);
		}
		return null;
	}
}
