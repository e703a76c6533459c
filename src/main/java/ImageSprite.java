/*
 * Wraps one Image and draws it by an anchor, converting the anchor to a top-left corner itself
 * before one TOP | LEFT drawImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image drawn at an anchor point. sprites[0][0] is the swing meter's backdrop.
 */
public class ImageSprite {

    public Image image;

    public ImageSprite(Image image) {
        this.image = image;
    }

    /**
     * Draws the image with (x, y) at the anchor, given in Graphics constants: HCENTER or RIGHT,
     * VCENTER or BOTTOM, and otherwise the left and top edges.
     */
    public final void draw(Graphics g, int x, int y, int anchor) {
        // HCENTER is tested first, so HCENTER | RIGHT centres; a 34-pixel image anchored HCENTER
        // at x 100 is drawn from x 83.
        if((anchor & Graphics.HCENTER) != 0) {
            x -= image.getWidth() >> 1;
        } else if((anchor & Graphics.RIGHT) != 0) {
            x -= image.getWidth();
        }
        if((anchor & Graphics.VCENTER) != 0) {
            y -= image.getHeight() >> 1;
        } else if((anchor & Graphics.BOTTOM) != 0) {
            y -= image.getHeight();
        }
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
