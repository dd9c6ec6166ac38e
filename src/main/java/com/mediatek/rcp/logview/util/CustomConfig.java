package com.mediatek.rcp.logview.util;

/**
 *  Provide global definitions
 * 
 */
public class CustomConfig {
	/**
     * Whether this build is the customer version
     */
	public static boolean CUSTOMER_VERSION = true;
}
