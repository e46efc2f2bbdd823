package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads a plain PNG from the JAR for UiDraw's image cache.
 */
final class ImageLoader {

    /**
     * The image at the resource path, or null when the JAR holds no such image or it cannot be
     * decoded; UiDraw stores the null too, so a missing image is simply not drawn.
     */
    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }
}
