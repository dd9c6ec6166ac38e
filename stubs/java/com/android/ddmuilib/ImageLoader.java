/*
 * Stand-in for ddmuilib's ImageLoader, which no registry serves: loads the images kept beside this
 * class in images/ (blank placeholders). Only the members this program calls.
 */
package com.android.ddmuilib;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ImageLoader {
    private static final ImageLoader sDdmUiLibLoader = new ImageLoader();

    public static ImageLoader getDdmUiLibLoader() {
        return sDdmUiLibLoader;
    }

    /**
     * Returns the image named filename, or null when there is none.
     */
    public Image loadImage(String filename, Display display) {
        InputStream stream = ImageLoader.class.getResourceAsStream("images/" + filename);
        if (stream == null) {
            return null;
        }
        try {
            return new Image(display, stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }

    /**
     * Returns the image named filename; the images here already have the size the callers ask.
     */
    public Image loadImage(Display display, String filename, int width, int height, Color color) {
        return loadImage(filename, display);
    }
}
