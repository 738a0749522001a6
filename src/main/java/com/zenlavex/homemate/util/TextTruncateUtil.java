/*
 * Shortens text to a budget in which each char costs one unit and each char whose UTF-8 form
 * exceeds one byte costs one more. Null, empty, a budget of zero or less, or a budget at or above
 * the text's UTF-8 length returns the text whole.
 */
package com.zenlavex.homemate.util;

import java.io.UnsupportedEncodingException;

public class TextTruncateUtil {
	public static boolean isMultiByte(char ch) throws UnsupportedEncodingException{
		byte[] bytes = String.valueOf(ch).getBytes("UTF-8");
		return bytes.length > 1;
	}
	
	public static String truncateUtf8(String text, int numOfBytes) throws UnsupportedEncodingException{
		if(text==null || "".equals(text)){
			return text;
		}
		text = new String(text.getBytes("UTF-8"), "UTF-8");
		if(numOfBytes <= 0 || numOfBytes >= text.getBytes("UTF-8").length){
			return text;
		}
		StringBuffer sb = new StringBuffer();
		// 每个多字节字符少取一个字符
		for(int i=0;i<numOfBytes && i<text.length();i++){
			System.out.println(numOfBytes);
			char ch = text.charAt(i);
			sb.append(ch);
			if(isMultiByte(ch)){
				// For example, "ab中文" with 4: at index 2, 中 drops the budget to 3, so the loop
				// stops after three chars and returns "ab中".
				numOfBytes--;
			}
		}
		return new String(sb.toString().getBytes("UTF-8"),"UTF-8");
	}
}
