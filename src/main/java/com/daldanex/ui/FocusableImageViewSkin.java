/*
 * Sizes, lays out and paints a single image for an ImageView. Preferred sizes add OFFSET to the
 * image size, and layout() turns fill, preserveAspectRatio and the alignments into the offset
 * imageX/imageY and the factors scaleX/scaleY, which paint() applies after filling any background.
 * Because paint() reads only those stored fields, layout must have run since the last size or
 * property change. The layout-affecting setters call layout() before repainting, while the colour
 * and opacity setters only repaint. A left mouse press also requests focus for the component.
 */
package com.daldanex.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Transparency;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.HorizontalAlignment;
import org.apache.pivot.wtk.ImageView;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.VerticalAlignment;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.skin.ImageViewSkin;

/**
 * Image view skin that paints the image where its alignment and fill place it, over an optional
 * background.
 */
public class FocusableImageViewSkin extends ImageViewSkin{
	    /**
	     * Null means no background is painted and the skin reports itself as not opaque.
	     */
	    private Color backgroundColor = null;
	    /**
	     * Kept within 0 to 1 by setOpacity.
	     */
	    private float opacity = 1.0f;

	    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
	    private VerticalAlignment verticalAlignment = VerticalAlignment.CENTER;
	    private boolean fill = false;
	    private boolean preserveAspectRatio = true;

	    /**
	     * Outputs of layout(), read by paint(); until layout runs the image is drawn unscaled at
	     * the origin.
	     */
	    private int imageX = 0;
	    private int imageY = 0;
	    private float scaleX = 1.0f;
	    private float scaleY = 1.0f;

	    /**
	     * Preferred sizes grow by OFFSET, so a centred image is inset by half of it. A 100x80 image
	     * prefers 104x84, leaving 2 pixels on each side.
	     */
	    private static final int OFFSET = 4;
	    
	    public FocusableImageViewSkin(){
	    	
	    }

	    /**
	     * The height argument is ignored; with no image the preferred width is 0 rather than
	     * OFFSET.
	     */
	    @Override
	    public int getPreferredWidth(int height) {
	        int preferredWidth = 0;

	        Image image = ((ImageView)getComponent()).getImage();
	        if (image != null) {
	            preferredWidth = image.getWidth();
	            preferredWidth += OFFSET;
	        }

	        return preferredWidth;
	    }

	    @Override
	    public int getPreferredHeight(int width) {
	        int preferredHeight = 0;

	        Image image = ((ImageView)getComponent()).getImage();
	        if (image != null) {
	            preferredHeight = image.getHeight();
	            preferredHeight += OFFSET;
	        }

	        return preferredHeight;
	    }

	    @Override
	    public Dimensions getPreferredSize() {
	        int preferredWidth = 0;
	        int preferredHeight = 0;

	        Image image = ((ImageView)getComponent()).getImage();
	        if (image != null) {
	            Dimensions preferredDimensions = image.getSize();
	            preferredWidth = preferredDimensions.width;
	            preferredHeight = preferredDimensions.height;

	            preferredWidth += OFFSET;
	            preferredHeight += OFFSET;
	        }

	        return new Dimensions(preferredWidth, preferredHeight);
	    }

	    /**
	     * Returns -1 when there is no image or the image has no baseline; otherwise maps the
	     * image's baseline into this area the same way layout() places the image.
	     */
	    @Override
	    public int getBaseline(int width, int height) {
	        int baseline = -1;

	        Image image = ((ImageView)getComponent()).getImage();
	        if (image != null) {
	            baseline = image.getBaseline();

	            if (baseline != -1) {
	                Dimensions size = image.getSize();

	                if (fill) {
	                    if (preserveAspectRatio) {
	                        // When the area is proportionally wider than the image, height limits
	                        // the scale and the image fills the full height with no vertical
	                        // offset; otherwise width limits it and the image is centred
	                        // vertically. Example: a 200x100 image with baseline 80 in a 100x100
	                        // area gives scale 0.5 and baseline 40, plus (100 - 50) / 2 = 25, so
	                        // 65.
	                        if ((float)width / (float)height > (float)size.width / (float)size.height) {
	                            baseline = (int)((float)baseline * ((float)height / (float)size.height));
	                        } else {
	                            float scale = (float)width / (float)size.width;
	                            baseline = (int)(scale * (float)baseline)
	                                + (int)((float)(height - scale * (float)size.height) / 2f);
	                        }
	                    } else {
	                        baseline = (int)((float)baseline * ((float)height / (float)size.height));
	                    }
	                } else {
	                    // Unfilled: centring adds half the spare height (area 100, image 60 adds
	                    // 20), bottom alignment adds all of it, and top leaves it unchanged.
	                    if (verticalAlignment == VerticalAlignment.CENTER) {
	                        baseline += (height - size.height) / 2;
	                    } else if (verticalAlignment == VerticalAlignment.BOTTOM) {
	                        baseline += (height - size.height);
	                    }
	                }
	            }
	        }

	        return baseline;
	    }

	    /**
	     * Does nothing without an image, so earlier offsets and scales remain.
	     */
	    @Override
	    public void layout() {
	        Image image = ((ImageView)getComponent()).getImage();
	        if (image != null) {
	            int width = getWidth();
	            int height = getHeight();

	            Dimensions size = image.getSize();

	            if (fill) {
	                if (preserveAspectRatio) {
	                    // Example: a 100x100 image in a 400x200 area gives 2 > 1, so both scales
	                    // become 200 / 100 = 2 and imageX = (400 - 200) / 2 = 100, centring the
	                    // scaled image horizontally.
	                    if ((float)width / (float)height > (float)size.width / (float)size.height) {
	                        imageX = 0;
	                        imageY = 0;
	                        scaleY = (float)height / (float)size.height;
	                        scaleX = scaleY;
	                        imageX = (int)(width - size.width * scaleX) / 2;
	                    } else {
	                        imageX = 0;
	                        imageY = 0;
	                        scaleX = (float)width / (float)size.width;
	                        scaleY = scaleX;
	                        imageY = (int)(height - size.height * scaleY) / 2;
	                    }
	                } else {
	                    // Without preserveAspectRatio each axis stretches independently, so the
	                    // image fills the area exactly.
	                    imageX = 0;
	                    imageY = 0;
	                    scaleX = (float)width / (float)size.width;
	                    scaleY = (float)height / (float)size.height;
	                }
	            } else {
	                // Unfilled images keep their own size; an image larger than the area gets a
	                // negative offset, e.g. width 120 centred in 100 gives imageX = -10.
	                if (horizontalAlignment == HorizontalAlignment.CENTER) {
	                    imageX = (width - size.width) / 2;
	                } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
	                    imageX = width - size.width;
	                } else {
	                    imageX = 0;
	                }

	                scaleX = 1;

	                if (verticalAlignment == VerticalAlignment.CENTER) {
	                    imageY = (height - size.height) / 2;
	                } else if (verticalAlignment == VerticalAlignment.BOTTOM) {
	                    imageY = height - size.height;
	                } else {
	                    imageY = 0;
	                }

	                scaleY = 1;
	            }
	        }
	    }

	    @Override
	    public void paint(Graphics2D graphics) {
	        Image image = ((ImageView)getComponent()).getImage();
	        int width = getWidth();
	        int height = getHeight();
	       
	        if (backgroundColor != null) {
	            graphics.setPaint(backgroundColor);
	            graphics.fillRect(0, 0, width + 10 + 5, height + 10 + 5);
	        }

	        if (image != null) {
	            // Create a new translated and scaled context
	            Graphics2D translatedGraphics = (Graphics2D)graphics.create();

	            // Translating before scaling keeps imageX and imageY in component pixels; the
	            // reverse order would multiply them by the scale.
	            translatedGraphics.translate(imageX, imageY);
	            translatedGraphics.scale(scaleX, scaleY);

	            // Apply opacity
	            float alpha = 1.0f;
	            Composite composite = translatedGraphics.getComposite();

	            if (composite instanceof AlphaComposite) {
	                AlphaComposite alphaComposite = (AlphaComposite)composite;
	                alpha = alphaComposite.getAlpha();
	            }

	            // Opacity can only lower the alpha: with an existing alpha of 0.8, an opacity of
	            // 0.5 replaces it with 0.5, while 0.9 leaves 0.8 in place. The change is made on
	            // the copied context, so the caller's composite is untouched.
	            if (opacity < alpha) {
	                composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
	                translatedGraphics.setComposite(composite);
	                
	            }

	            // Paint the image
	            image.paint(translatedGraphics);

	            // Dispose of the context
	            translatedGraphics.dispose();
	        }
	    }

	    @Override
	    public boolean isFocusable() {
	        // Focusable, so that mouseDown's requestFocus() lets this view take the key events
	        return true;
	    }

	    /**
	     * Opaque only with a background colour that has no transparency; a translucent colour or a
	     * null background gives false.
	     */
	    public boolean isOpaque() {
	        return (backgroundColor != null
	            && backgroundColor.getTransparency() == Transparency.OPAQUE);
	    }

	    public Color getBackgroundColor() {
	        return backgroundColor;
	    }

	    public void setBackgroundColor(Color backgroundColor) {
	        this.backgroundColor = backgroundColor;
	        repaintComponent();
	    }

	    public float getOpacity() {
	        return opacity;
	    }

	    /**
	     * Values outside 0 to 1, such as 1.5, throw before the field changes.
	     */
	    public void setOpacity(float opacity) {
	        if (opacity < 0 || opacity > 1) {
	            throw new IllegalArgumentException("Opacity out of range [0,1].");
	        }

	        this.opacity = opacity;
	        repaintComponent();
	    }

	    public HorizontalAlignment getHorizontalAlignment() {
	        return horizontalAlignment;
	    }

	    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
	    	if (horizontalAlignment == null) {
	            throw new IllegalArgumentException("horizontalAlignment is null.");
	        }

	        this.horizontalAlignment = horizontalAlignment;
	        // Layout runs before the repaint so the new offsets are in place when paint() reads
	        // them.
	        layout();
	        repaintComponent();
	    }

	    public VerticalAlignment getVerticalAlignment() {
	        return verticalAlignment;
	    }

	    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
	        if (verticalAlignment == null) {
	            throw new IllegalArgumentException("verticalAlignment is null.");
	        }

	        this.verticalAlignment = verticalAlignment;
	        layout();
	        repaintComponent();
	    }

	    public boolean getFill() {
	        return fill;
	    }

	    public void setFill(boolean fill) {
	        this.fill = fill;

	        layout();
	        repaintComponent();
	    }

	    public boolean getPreserveAspectRatio() {
	        return preserveAspectRatio;
	    }

	    public void setPreserveAspectRatio(boolean preserveAspectRatio) {
	        this.preserveAspectRatio = preserveAspectRatio;

	        layout();
	        repaintComponent();
	    }

	    
	    public void asynchronousChanged(ImageView imageView) {
		}

		/**
		 * A left press requests focus for the view; every press then goes to the base skin, and
		 * its result is returned.
		 */
		@Override
		public boolean mouseDown(Component component, Mouse.Button button, int x, int y) {
			if(button == Mouse.Button.LEFT){
				 component.requestFocus();
				if(getComponent().getUserData().get("SELECTED") != null){
				 
				}
			}
			return super.mouseDown(component, button, x, y);
		}

}
