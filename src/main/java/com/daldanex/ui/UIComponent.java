/*
 * Contract for UI parts set up from a namespace map, location URL, resources and the main window.
 */
package com.daldanex.ui;

import java.net.URL;

import org.apache.pivot.collections.Map;
import org.apache.pivot.util.Resources;

public interface UIComponent {
	
	public void initialize(Map<String, Object> namespace, URL location, Resources resources, MainWindow mainWindowRef);
}
