/*
 * Declares an empty public class with no fields or methods.
 */
package com.mediatek.rcp.logview.util;

public class WhitelistHelper {

}
