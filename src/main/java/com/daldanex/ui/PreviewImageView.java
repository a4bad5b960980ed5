/*
 * Shows the selected photo's preview, lets the user drag out a crop selection, and runs image
 * edits as background tasks. Mouse down records the start point and mouse moves draw a live
 * rectangle through the skin. Mouse up turns the drag into a region of the preview image, crops it
 * with a processor loaded on demand, and paints the result over a dimmed image. The inner handler
 * receives edit events from EventManager; most of them show the busy indicator, run the edit on a
 * Task, swap in the returned preview picture and then clear the busy state. The crop event reuses
 * the region from the last mouse up, and every setImage drops the cached processor so it is
 * reloaded from the preview file.
 */
package com.daldanex.ui;

import com.daldanex.editing.JPEGImageProcessor;
import com.daldanex.editing.RotationHandler;
import com.daldanex.event.ApplicationEvent;
import com.daldanex.event.EventHandler;
import com.daldanex.event.EventManager;
import com.daldanex.event.EventType;
import com.daldanex.model.ImageHolder;
import com.daldanex.model.ModelLocator;
import com.daldanex.ui.component.BorderImage;
import com.daldanex.ui.component.CustomOverlayDecorator;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.pivot.serialization.SerializationException;
import org.apache.pivot.util.concurrent.Task;
import org.apache.pivot.util.concurrent.TaskExecutionException;
import org.apache.pivot.util.concurrent.TaskListener;
import org.apache.pivot.wtk.ActivityIndicator;
import org.apache.pivot.wtk.ApplicationContext;
import org.apache.pivot.wtk.BoxPane;
import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.ComponentMouseButtonListener;
import org.apache.pivot.wtk.ComponentMouseListener;
import org.apache.pivot.wtk.Dimensions;
import org.apache.pivot.wtk.Mouse;
import org.apache.pivot.wtk.media.Image;
import org.apache.pivot.wtk.media.Picture;

public class PreviewImageView extends BorderImage {
	static private final Logger LOGGER = Logger
			.getLogger(PreviewImageView.class);

	/**
	 * True from a crop-mode mouse press until the next crop-mode release; mx and my hold the press
	 * point in component coordinates.
	 */
	private boolean mouseDown = false;
	private int mx = 0, my = 0;

	/**
	 * Processor over the preview file, built on demand by getOrCreateIp and cleared by setImage so
	 * it never outlives the picture it was read from.
	 */
	private JPEGImageProcessor ip;
	private ModelLocator model = ModelLocator.getInstance();
	/**
	 * Last dragged region in preview-image pixels, set on mouse up and read by the CROP_IMAGE
	 * event and by cropFromOriginal.
	 */
	private Rectangle roiRect;
	private Rectangle displayedCropRectangle = null;
	private ActivityIndicator overlay;
	/**
	 * Recurring repaint started by markBusy; it must be cancelled through doneBusy or it keeps
	 * running.
	 */
	private ApplicationContext.ScheduledCallback updateCallback;
	RotationHandler handler = new RotationHandler();

	public PreviewImageView() {
		this(null);
		this.mouseDown = false;
	}

	public PreviewImageView(final Image image) {
		super(image);

		// Every later cast of getSkin() to PreviewImageViewSkin depends on the skin installed here
		// being of that type.
		installSkin(PreviewImageView.class);

		this.getComponentMouseButtonListeners().add(new MouseButtonListener());

		// The indicator is centred in a BoxPane and attached as a decorator, so it draws over the
		// image rather than taking layout space.
		overlay = new ActivityIndicator();
		overlay.setPreferredSize(new Dimensions(50, 50));

		BoxPane pane = new BoxPane();
		try {
			pane.setStyles("{horizontalAlignment:'center',verticalAlignment:'center'}");
		} catch (SerializationException e) {
			e.printStackTrace();
		}

		pane.add(overlay);

		CustomOverlayDecorator decorator = new CustomOverlayDecorator(pane);

		this.getDecorators().add(decorator);

		this.getComponentMouseListeners().add(new ComponentMouseListener() {

			@Override
			public boolean mouseMove(Component component, int x, int y) {
				boolean isDownPoint = ((PreviewImageView) component).mouseDown;

				// Paints straight onto the component's Graphics on each move instead of requesting
				// a repaint, so the rectangle follows the pointer.
				if (isDownPoint) {
					((PreviewImageViewSkin) PreviewImageView.this.getSkin())
							.paintCropRectange(
									(Graphics2D) component.getGraphics(), mx,
									my, x, y);
				}

				// Returning false leaves the event unconsumed, so other mouse listeners still
				// receive it.
				return false;
			}

			@Override
			public void mouseOver(Component component) {
			}

			@Override
			public void mouseOut(Component component) {
			}
		});

		// One handler instance receives all seven event types and dispatches on the type in
		// handle.
		EventManager.getInstance().listenToEventType(
				new RotationEventHandler(),
				new EventType[] { EventType.ROTATE_LEFT,
						EventType.ROTATE_RIGHT, EventType.FLIP_HORIZONTAL,
						EventType.FLIP_VERTICAL, EventType.CROP_IMAGE,
						EventType.REVERT_TO_ORIGINAL,
						EventType.AUTO_WHITE_BALANCE });
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		// Clearing the processor here makes the next crop read the preview file again, matching
		// the new picture.
		setIp(null);
	}

	public void setPreviewImage(Image image) {
		setImage(image);
		setIp(null);
	}

	/**
	 * Lays out the skin first so its image offset and scale are current, then paints through an
	 * off-screen buffer.
	 */
	public void repaintWithDBEnabled() {
		((PreviewImageViewSkin) getSkin()).layout();
		((PreviewImageViewSkin) getSkin())
				.repaintDoubleBuffered((Graphics2D) getGraphics());

	}

	public JPEGImageProcessor getIp() {
		return ip;
	}

	/**
	 * Reads the currently selected photo's preview file only on first use; if the read throws
	 * IOException the trace is printed and null is returned.
	 */
	public JPEGImageProcessor getOrCreateIp() {
		if (ip == null) {
			try {
				setIp(JPEGImageProcessor.createImageProcessor(ImageIO
						.read(new File(model.getCurrentlySelectedImage()
								.getPreviewImagePath()))));
			} catch (IOException e) {

				e.printStackTrace();
			}

		}

		return ip;
	}

	public void setIp(JPEGImageProcessor ip) {
		this.ip = ip;
	}

	/**
	 * Repaints every 100 ms so the indicator animates while a task runs. Only the latest callback
	 * is kept, so an earlier one still running is cancelled first.
	 */
	public void markBusy() {
		overlay.setActive(true);
		if (updateCallback != null)
			updateCallback.cancel();
		updateCallback = ApplicationContext.scheduleRecurringCallback(
				new Runnable() {
					@Override
					public void run() {
						PreviewImageView.this.repaint();
					}
				}, 100);
	}

	/**
	 * Expects a matching markBusy call first, since updateCallback is only assigned there.
	 */
	public void doneBusy() {
		overlay.setActive(false);
		updateCallback.cancel();
	}

	private final class MouseButtonListener implements
			ComponentMouseButtonListener {
		@Override
		public boolean mouseDown(final Component component,
				Mouse.Button button, int x, int y) {

			// Presses outside crop mode are ignored and no drag starts.
			if (model.getCurrentMode().cropMode == ModelLocator.ModeFlag.CropMode.NO_CROP)
				return false;

			// Only the first press records the start point; while a drag is active later presses
			// keep the original corner.
			if (!PreviewImageView.this.mouseDown) {
				((PreviewImageView) component).mouseDown = true;
				PreviewImageView.this.mx = x;
				PreviewImageView.this.my = y;
			}

			return false;
		}

		@Override
		public boolean mouseClick(Component component, Mouse.Button button,
				int x, int y, int count) {
			return false;
		}

		@Override
		public boolean mouseUp(Component component, Mouse.Button button, int x,
				int y) {

			if (model.getCurrentMode().cropMode == ModelLocator.ModeFlag.CropMode.NO_CROP)
				return false;

			((PreviewImageView) component).mouseDown = false;

			// Normalises the two corners into a top-left origin and positive size, e.g. press
			// (120,80) and release (40,100) give startX 40, l 80, startY 80, h 20.
			int l = 0;
			int h = 0;
			int startX = 0;
			int startY = 0;

			if (x > mx) {
				l = x - mx;
				startX = mx;
			} else {
				l = mx - x;
				startX = x;
			}

			if (y > my) {
				h = y - my;
				startY = my;
			} else {
				h = my - y;
				startY = y;
			}

			try {

				displayedCropRectangle = new Rectangle(startX, startY, l, h);
				// The skin subtracts the image offset and divides by the display scale to turn
				// component coordinates into preview pixels.
				roiRect = ((PreviewImageViewSkin) PreviewImageView.this
						.getSkin()).getCropRectangleOnPreviewImage(startX,
						startY, l, h, component);

				// A click with no drag, or a drag that truncates to zero preview pixels, skips the
				// crop and the repaint.
				if (roiRect.width > 0 && roiRect.height > 0) {

					// The crop is taken from preview pixels, then stretched into an l by h image
					// so it covers exactly the dragged area on screen.
					BufferedImage croppedImage = getOrCreateIp()
							.crop(roiRect.x, roiRect.y, roiRect.width,
									roiRect.height).createImage();

					BufferedImage im = new BufferedImage(l, h,
							BufferedImage.TYPE_INT_RGB);
					Graphics2D g2d = im.createGraphics();
					g2d.drawImage(croppedImage, 0, 0, l, h, null);

					g2d.dispose();

					((PreviewImageViewSkin) PreviewImageView.this.getSkin())
							.paintCropSelectionRectange(
									(Graphics2D) component
											.getGraphics(), startX, startY,
									roiRect.width, roiRect.height, im);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	}

	public class RotationEventHandler implements EventHandler {

		@Override
		public void handle(final ApplicationEvent event) {

			switch (event.getType()) {
			case ROTATE_LEFT: {
				// Each rotate or flip case follows this order: show the indicator, run the edit on
				// a Task, put the returned preview into the view, then lay out and invalidate on
				// success or just clear the indicator on failure.
				markBusy();

				new Task<Void>() {
					@Override
					public Void execute() throws TaskExecutionException {
						ImageHolder imageHolder = handler.rotateLeft();
						// setImage also clears the processor, so a later crop works on the rotated
						// preview.
						setImage(new Picture(imageHolder.getPreviewImage()));

						return null;
					}
				}.execute(new TaskListener<Void>() {
					@Override
					public void taskExecuted(Task<Void> task) {
						PreviewImageView.this.layout();
						PreviewImageView.this.invalidate();

						doneBusy();
					}

					@Override
					public void executeFailed(Task<Void> task) {
						doneBusy();
					}
				});
				break;
			}

			case ROTATE_RIGHT: {
				markBusy();
				new Task<Void>() {
					@Override
					public Void execute() throws TaskExecutionException {
						ImageHolder imageHolder = handler.rotateRight();
						setImage(new Picture(imageHolder.getPreviewImage()));

						return null;
					}
				}.execute(new TaskListener<Void>() {
					@Override
					public void taskExecuted(Task<Void> task) {
						PreviewImageView.this.layout();
						PreviewImageView.this.invalidate();

						doneBusy();
					}

					@Override
					public void executeFailed(Task<Void> task) {
						doneBusy();
					}
				});
				break;
			}

			// Same sequence as the rotate cases, calling flipHorizontal or flipVertical instead.
			case FLIP_HORIZONTAL: {
				markBusy();
				new Task<Void>() {
					@Override
					public Void execute() throws TaskExecutionException {
						ImageHolder imageHolder = handler.flipHorizontal();
						setImage(new Picture(imageHolder.getPreviewImage()));

						return null;
					}
				}.execute(new TaskListener<Void>() {
					@Override
					public void taskExecuted(Task<Void> task) {
						PreviewImageView.this.layout();
						PreviewImageView.this.invalidate();

						doneBusy();
					}

					@Override
					public void executeFailed(Task<Void> task) {
						doneBusy();
					}
				});
				break;
			}

			case FLIP_VERTICAL: {
				markBusy();
				new Task<Void>() {
					@Override
					public Void execute() throws TaskExecutionException {
						ImageHolder imageHolder = handler.flipVertical();
						setImage(new Picture(imageHolder.getPreviewImage()));

						return null;
					}
				}.execute(new TaskListener<Void>() {
					@Override
					public void taskExecuted(Task<Void> task) {
						PreviewImageView.this.layout();
						PreviewImageView.this.invalidate();

						doneBusy();
					}

					@Override
					public void executeFailed(Task<Void> task) {
						doneBusy();
					}
				});
				break;
			}

			case REVERT_TO_ORIGINAL: {

				// Runs on the calling thread with no indicator and does not replace the picture
				// shown in this view.
				handler.revertToOriginal();
				break;
			}

			case CROP_IMAGE: {
				// Leaving here keeps the crop mode unchanged; past this check the mode is always
				// reset to NO_CROP, whether or not a crop was started.
				if (model.getCurrentMode().cropMode == ModelLocator.ModeFlag.CropMode.NO_CROP)
					return;

				// Relies on roiRect set by a prior mouseUp in crop mode; without one nothing is cropped.
				if (roiRect != null && roiRect.width > 0 && roiRect.height > 0) {
					markBusy();

					try {

						Picture currentImage = (Picture) PreviewImageView.this
								.getImage();

						// The displayed picture's size is read before the task starts and serves
						// as the preview size when scaling to the original.
						final int w = currentImage.getBufferedImage().getWidth();
						final int h = currentImage.getBufferedImage().getHeight();

						new Task<Void>() {
							@Override
							public Void execute() throws TaskExecutionException {

								try {
									ImageHolder imageHolder = cropFromOriginal(
											w, h);
									setImage(new Picture(imageHolder
											.getPreviewImage()));
								} catch (IOException e) {
									// Wrapping the IOException lets executeFailed retrieve it
									// through getFault.
									throw new TaskExecutionException(e);
								}

								return null;
							}
						}.execute(new TaskListener<Void>() {
							@Override
							public void taskExecuted(Task<Void> task) {

								doneBusy();

								PreviewImageView.this.layout();
								PreviewImageView.this.invalidate();
							}

							@Override
							public void executeFailed(Task<Void> task) {
								task.getFault().printStackTrace();
								doneBusy();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The reset happens right after the task is scheduled, so it can precede the
				// crop's completion.
				ModelLocator.getInstance().getCurrentMode().cropMode = ModelLocator.ModeFlag.CropMode.NO_CROP;
				break;
			}

			case AUTO_WHITE_BALANCE: {
				markBusy();

				new Task<Void>() {
					@Override
					public Void execute() throws TaskExecutionException {
						// The white-balanced thumbnail is also written to a fixed name in
						// TNAIL_DIR; a failed write is only printed and the new preview is still
						// shown.
						ImageHolder imageHolder = handler.fixWB();
						setImage(new Picture(imageHolder.getPreviewImage()));
						try {
							ImageIO.write(imageHolder.getThumbnailImage(),
									"JPG",
									new File(
											MainWindow.TNAIL_DIR, "12.jpg"));
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}
				}.execute(new TaskListener<Void>() {
					@Override
					public void taskExecuted(Task<Void> task) {

						doneBusy();

						// Unlike the rotate cases only invalidate is called, with no layout.
						PreviewImageView.this.invalidate();

					}

					@Override
					public void executeFailed(Task<Void> task) {
						doneBusy();
					}
				});
				break;
			}
			}
		}

		// Maps the crop rectangle from the preview onto the original file,
		// using the ratio of preview size to original size.
		private ImageHolder cropFromOriginal(int w, int h) throws IOException {
			BufferedImage originalImage = ImageIO.read(new File(model
					.getCurrentlySelectedImage().getRawFilePath()));

			// Ratios of preview to original size, e.g. a 800 by 600 preview of a 4000 by 3000
			// original gives 0.2 on both axes.
			float scaleX = ((float) w) / originalImage.getWidth();
			float scaleY = ((float) h) / originalImage.getHeight();

			// The skin divides the preview region by these ratios, so with 0.2 a region at x 100,
			// width 50 maps to x 500, width 250 on the original.
			Rectangle cropRectangleOnOriginalImage = ((PreviewImageViewSkin) PreviewImageView.this
					.getSkin()).getCropRectangleOnOriginalImage(roiRect.x,
					roiRect.y, roiRect.width, roiRect.height, scaleX, scaleY);

			return handler.cropImage(cropRectangleOnOriginalImage);
		}
	}
}
