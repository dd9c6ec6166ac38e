/*
 * Stand-in for ddmuilib's LogColors, which no registry serves: the colour of each log level.
 */
package com.android.ddmuilib.logcat;

import org.eclipse.swt.graphics.Color;

public class LogColors {
    public Color infoColor;
    public Color debugColor;
    public Color errorColor;
    public Color warningColor;
    public Color verboseColor;
}
