/*
 * Copies namespace entries into a UIComponent's BXML-annotated fields whose names match namespace
 * keys.
 */
package com.daldanex.ui;

import java.lang.reflect.Field;

import org.apache.pivot.beans.BXML;
import org.apache.pivot.collections.Map;

public class NamespaceHelper {

	public static void initialize(Map<String, Object> namespace, UIComponent window)
	{
		try {
			// getDeclaredFields covers only the runtime class itself, so annotated fields
			// inherited from a superclass stay unset.
			Field[] fields = window.getClass().getDeclaredFields();
			for(Field field: fields)
			{
				Object o =  namespace.get(field.getName());
				if(o != null) {
					if(field.getAnnotation(BXML.class) != null)
					{
						field.setAccessible(true);
						try {
							field.set(window, o);
						}catch(Exception e) {
							//Do nothing
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
