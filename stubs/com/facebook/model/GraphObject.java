// Stand-in for the Facebook SDK 3.x (com.facebook.model.GraphObject): the result a stand-in
// request answers with. See com.facebook.Session for what the stand-in does.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a class holding one property as given, whereas in the SDK GraphObject is an interface.
 */
public class GraphObject {
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphObject(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}
}
