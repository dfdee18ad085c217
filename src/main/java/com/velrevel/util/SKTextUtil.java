/*
 * Groups static text helpers: emptiness checks for strings, collections and object arrays, Base64
 * encoding and decoding, dotted IPv4 pattern matching, and splitting "key=value&key=value" text
 * into maps. The encoding helpers and checkIP rely on isNull to treat null, blank and empty input
 * alike.
 */
package com.velrevel.util;

import Decoder.BASE64Decoder;

import android.text.TextUtils;
import android.util.Base64;

import com.velrevel.util.log.SKLog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

/**
 * 文本处理工具类 1,null验证判断 2,加/解密工具类 3,IP判断 4,字符串转Map
 */
public class SKTextUtil {
	/**
	 * @param obj
	 * @return true if obj is null or empty... otherwise false
	 */
	public static boolean isNull(Object obj) {
		// Whitespace-only strings count as empty. Primitive arrays such as byte[] are not
		// Object[], so they never count as empty, while a char[10][10] is an Object[] of length 10
		// and is not empty. Iterators and other types fall through to false.
		boolean flag = false;
		if (obj == null) {
			flag = true;
		} else if ("".equals(obj)) {
			flag = true;
		} else if (obj instanceof String && "".equals(((String) obj).trim())) {
			flag = true;
		} else if (obj instanceof Map && ((Map<?, ?>) obj).size() < 1) {
			flag = true;
		} else if (obj instanceof List && ((List<?>) obj).size() < 1) {
			flag = true;
		} else if (obj instanceof Set && ((Set<?>) obj).size() < 1) {
			flag = true;
		} else if (obj instanceof Object[] && ((Object[]) obj).length < 1) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 将String类型的,根据"&"分隔成String数组,再根据"="分隔成key,value.保存到map中.
	 * 
	 * @param arg
	 *            :只要项目中是以"&"分隔,"="分隔的,就可以使用此方法.
	 */
	public static HashMap<String, String> getString2Map(String arg) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(arg)) {
			// A string of only separators, such as "&", splits to a zero-length array, which
			// isNull rejects.
			String[] dataArr = arg.split("&");
			if (!isNull(dataArr)) {
				for (String data : dataArr) {
					// Pairs without a value ("a" or "a=") split to one element and are skipped;
					// "a=b=c" keeps only "b". A repeated key keeps the later value.
					String[] argArr = data.split("=");
					if (!isNull(argArr) && argArr.length > 1) {
						dataMap.put(argArr[0], argArr[1]);
					}
				}
			}
		}
		return dataMap;
	}

	/**
	 * Logs isNull results for sample values. The first element of sra is two quote characters, not
	 * an empty string, so it reports false.
	 */
	public static void main(String[] args) throws Exception {
		String str = " a ";
		SKLog.d("String str = " + isNull(str));

		int[] x = { 10, 10 };
		char[][] ch = (char[][]) Array.newInstance(char.class, x);
		SKLog.d("char ch[]= " + isNull(ch));

		byte be[] = new byte[10];
		SKLog.d("byte be[]= " + isNull(be));

		float ft[] = new float[10];
		SKLog.d("float ft[]= " + isNull(ft));

		double ad[] = new double[10];
		SKLog.d("double ad[]= " + isNull(ad));

		int[] y = { 10, 10, 10 };
		int[][][] ai = (int[][][]) Array.newInstance(int.class, y);
		SKLog.d("int ai[]= " + isNull(ai));

		Object ob = null;
		SKLog.d("Object= " + isNull(ob));

		// 数组类型,length属性的判断
		String a[] = null;
		SKLog.d("String a []= " + isNull(a));

		// 序列类型,size属性的判断
		List aa = new ArrayList();
		SKLog.d("List= " + isNull(aa));

		ArrayList aaa = new ArrayList();
		SKLog.d("ArrayList= " + isNull(aaa));

		// Map类型,size属性的判断
		Map m = new HashMap();
		SKLog.d("HashMap= " + isNull(m));

		int[] z = { 10, 10, 10, 20 };
		String[][][][] a2 = (String[][][][]) Array.newInstance(String.class, z);
		SKLog.d("String a2 [][][][]= " + isNull(a2));

		HashMap m2 = new HashMap();
		SKLog.d("HashMap= " + isNull(m2));

		// 长度为0的情况
		Vector v = new Vector();
		SKLog.d("Vector= " + isNull(v));

		Hashtable ht = new Hashtable();
		SKLog.d("Hashtable= " + isNull(ht));

		LinkedList lt = new LinkedList();
		SKLog.d("LinkedList= " + isNull(lt));

		TreeSet tt = new TreeSet();
		SKLog.d("TreeSet= " + isNull(tt));

		Set ss = new TreeSet();
		SKLog.d("TreeSet= " + isNull(ss));

		List aat = new ArrayList();
		Iterator it = aat.iterator();
		SKLog.d("Iterator= " + isNull(it));

		LinkedHashMap llp = new LinkedHashMap();
		SKLog.d("LinkedHashMap= " + isNull(llp));

		LinkedHashSet llt = new LinkedHashSet();
		SKLog.d("LinkedHashSet= " + isNull(llt));

		WeakHashMap wp = new WeakHashMap();
		SKLog.d("WeakHashMap= " + isNull(wp));

		String sra = "'',a,b,c";
		SKLog.d(sra.split(",")[0]);
		SKLog.d("sra= " + isNull(sra.split(",")[0]));

		SortedMap m0 = new TreeMap();
		SKLog.d("SortedMap= " + isNull(m0));
	}

	/**
	 * @param str
	 * @return base64串
	 */
	public static String encodeByBase64(String str) {
		if (isNull(str)) {
			return "";
		} else {
			// Uses the platform default charset for the bytes; NO_WRAP keeps the output on one
			// line. Blank input returns "".
			return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
		}
	}

	/**
	 * base64编码
	 * 
	 * @param bytes
	 */
	public static String encodeBase64ByByte(byte[] bytes) {
		if (isNull(bytes)) {
			return "";
		} else {
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		}
	}

	/**
	 * 从base64字符串解码
	 * 
	 * @param str
	 * @return 解码结果
	 */
	public static String decoderBase64(String str) {
		// Returns null both for null input and when decoding fails; decoded bytes are read as
		// UTF-8.
		String result = null;
		if (str != null) {
			BASE64Decoder decode = new BASE64Decoder();
			try {
				byte[] b = decode.decodeBuffer(str);
				result = new String(b, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * 判断给定字符串,是否是一个合法的IP地址
	 * 
	 * @param ip
	 * @return true:表示ip合法,false:表示ip非法
	 */
	public static boolean checkIP(String ip) {
		boolean flag = false;
		if (SKTextUtil.isNull(ip)) {
			flag = false;
		} else {
			Pattern pattern = Pattern
					.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
			flag = pattern.matcher(ip).matches();
		}
		return flag;

	}
	/**
	 * 主要应用于将url字符串转换为map集合
	 * @param info
	 */
	public static HashMap<String, String> url2Map(String info) {
		// Same splitting as getString2Map; values are not URL-decoded.
		HashMap<String, String> dataMap = new HashMap<String, String>();
		if (!TextUtils.isEmpty(info)) {
			String[] dataArr = info.split("&");
			if (dataArr != null && dataArr.length > 0) {
				for (String data : dataArr) {
					String[] argArr = data.split("=");
					if (argArr != null && argArr.length > 1) {
						dataMap.put(argArr[0], argArr[1]);
					}
				}
			}
		}
		return dataMap;
	}
}
