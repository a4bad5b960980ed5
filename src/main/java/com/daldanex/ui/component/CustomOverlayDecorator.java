package com.daldanex.ui.component;

import org.apache.pivot.wtk.Component;
import org.apache.pivot.wtk.effects.OverlayDecorator;

/**
 * Paints the given component over the decorated one.
 */
public class CustomOverlayDecorator extends OverlayDecorator {
	public CustomOverlayDecorator(Component overlay) {
		super(overlay);
	}
}
