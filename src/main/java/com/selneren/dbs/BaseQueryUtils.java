/*
 * Builds SQL LIKE patterns by adding % wildcards to a parameter; null or blank input is returned
 * unchanged.
 */
package com.selneren.dbs;

import org.apache.commons.lang3.StringUtils;

public class BaseQueryUtils {

	public static String leftLike(String param){
		if(StringUtils.isNotBlank(param)){
			return new StringBuilder(param).append("%").toString();
		}else{
			return param;
		}
	}
	
	public static String rigthLike(String param){
		if(StringUtils.isNotBlank(param)){
			return new StringBuilder("%").append(param).toString();
		}else{
			return param;
		}
	}
	
	public static String like(String param){
		// leftLike runs first, so "ab" becomes "ab%" and then "%ab%".
		return rigthLike(leftLike(param));
	}
}
