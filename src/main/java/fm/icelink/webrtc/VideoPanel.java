/*
 * Swing component that paints the latest image scaled into itself, optionally mirrored
 * horizontally. setImage stores the image and schedules a repaint; paintComponent asks LayoutFrame
 * for the scaled position and size of the image for the current layout scale and panel size, then
 * draws it, through a cached flip transform when mirroring is on.
 */
package fm.icelink.webrtc;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

/**
 * Represents a video panel.
 *
 */
public class VideoPanel extends JComponent {
    private static final long serialVersionUID = 1L;
    private Image _image;
    private boolean _mirror;
    /**
     * Layout scale given to LayoutFrame.getScaledFrame to place the image within the panel.
     */
    private LayoutScale _scale;
    /**
     * Cached flip transform; it depends only on the panel width, so it is rebuilt only when the
     * width changes.
     */
    private AffineTransform mirrorTransform;
    private int mirrorTransformWidth = 0;

    /**
     * Creates an instance of VideoPanel.
     *
     */
    public VideoPanel(LayoutScale scale) {
        _scale = scale;
        _mirror = false;

        // Not opaque, so areas the scaled image leaves uncovered show what lies behind the panel.
        setOpaque(false);
    }

    /**
     * Sets the image.
     *
     */
    public void setImage(Image value) {
        _image = value;
        // Repaint schedules paintComponent, which draws the newly stored image.
        repaint();
    }

    /**
     * Gets whether to mirror the image horizontally.
     *
     */
    public boolean getMirror() {
        return _mirror;
    }

    /**
     * Sets whether to mirror the image horizontally.
     *
     */
    public void setMirror(boolean value) {
        // No repaint is requested here, so the change takes effect at the next paint.
        _mirror = value;
    }

    /**
     * Paints the component. You should not call this method.
     *
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        Image image;
        // Read once into a local so the null check and drawing use the same image even if setImage
        // runs meanwhile.
        image = _image;
        if (image != null) {
            int controlWidth = getWidth();
            int controlHeight = getHeight();
            // With a null observer these return -1 while the image size is not yet known.
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            LayoutFrame f = LayoutFrame.getScaledFrame(_scale, controlWidth, controlHeight, imageWidth, imageHeight);
            if (_mirror) {
                Graphics2D g2d = (Graphics2D)g;
                AffineTransform transform = g2d.getTransform();

                // Example: width 640 translates by 640 and then scales x by -1, so a point at x
                // maps to 640 - x and the left edge is drawn at the right.
                if (mirrorTransform == null || mirrorTransformWidth != getWidth()) {
                    mirrorTransformWidth = getWidth();
                    mirrorTransform = new AffineTransform();
                    mirrorTransform.translate(mirrorTransformWidth, 0);
                    mirrorTransform.scale(-1, 1);
                }

                g2d.transform(mirrorTransform);
                drawImage(g, image, f);
                // Restores the saved transform so later painting on this Graphics is not mirrored.
                g2d.setTransform(transform);
            }
            else {
                drawImage(g, image, f);
            }
        }
    }

    /**
     * Passes this panel as the image observer, so the component is notified as more of the image
     * becomes available.
     */
    private void drawImage(Graphics g, Image image, LayoutFrame f) {
        // Draw the image scaled into the layout frame.
        g.drawImage(image, f.getX(), f.getY(), f.getWidth(), f.getHeight(), this);
    }
}
