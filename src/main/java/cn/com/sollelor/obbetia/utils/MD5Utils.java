/*
 * Computes the MD5 digest of a file by streaming it through MessageDigest in fixed-size chunks. It
 * renders the 16-byte result as 32 lowercase hex characters, and any exception yields null.
 */
package cn.com.sollelor.obbetia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5Utils {
	
	static char[] hexdigits = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	
	/**
	 * 取得文件的MD5信息
	 * @param imageFile 文件
	 * @return 返回MD5信息
	 */ 
	public static String getMD5(File imageFile){ 
		FileInputStream imageInputStream = null; 
		
		try { 
			byte[] buffer = new byte[2048]; 
			int length=-1; 
			MessageDigest md5 = MessageDigest.getInstance("MD5"); 
			imageInputStream = new FileInputStream(imageFile); 
			
			// Only the bytes read in each pass go to the digest, so a short final chunk never
			// hashes stale buffer contents.
			while( (length = imageInputStream.read(buffer)) != -1) 
				md5.update(buffer, 0, length); 
			
			byte[] b= md5.digest(); 
			
			return byteToHexString(b); 
		} catch(Exception e) { 
			e.printStackTrace(); 
			return null; 
		} finally { 
			if (imageInputStream != null) {
				try { 
					imageInputStream.close(); 
				} catch(IOException e) { 
					e.printStackTrace(); 
				} 
			}
		} 
	} 
	
	/**
	 * 字节转16进制，返回一个32位长的字符串
	 * @param b
	 * @return
	 */
	private static String byteToHexString(byte[] b){ 
		char[] resultcharArray =new  char[16*2]; 
		int index = 0; 
		for (int i = 0; i < 16; i++) { 
			byte byte0 = b[i]; 
			// The byte widens to a sign-extended int, and masking after the shift keeps only the
			// high nibble. The byte 0xAB therefore becomes "ab".
			resultcharArray[index++] = hexdigits[ byte0 >>>4 & 0xf ]; 
			resultcharArray[index++] = hexdigits[ byte0 & 0xf ]; 
		} 
		
		return new String(resultcharArray); 
	} 
}
