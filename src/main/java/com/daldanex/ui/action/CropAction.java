/*
 * Turns on cropping by setting the crop flag on the model's current mode; no event is published,
 * so the change only takes effect where that flag is read.
 */
package com.daldanex.ui.action;

import com.daldanex.model.ModelLocator;

import org.apache.pivot.wtk.Action;
import org.apache.pivot.wtk.Component;

/**
 * Action for perfoming cropping operation
 */
public class CropAction extends Action {
	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger
			.getLogger(CropAction.class);

	@Override
	public void perform(final Component component) {
		LOGGER.debug("CropAction.perform()");
		ModelLocator.getInstance().getCurrentMode().cropMode = ModelLocator.ModeFlag.CropMode.CROP_ALLOWED;
	}
}
