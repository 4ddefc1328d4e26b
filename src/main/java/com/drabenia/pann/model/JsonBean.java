/*
 * Gives subclasses JSON conversion through reflection over their public accessors. toJson visits
 * each public no-argument get* method and writes String results as values, List results as arrays
 * of nested beans, and JsonBean results as nested objects. fromJson visits each public
 * single-argument void set* method and reads the matching key back. Both sides derive the key with
 * toPropertyName, so a getter and a setter for the same property share one JSON key. List setters
 * are not called directly; their array is passed to fillArray for a subclass to handle.
 */
package com.drabenia.pann.model;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBean {
	/**
	 * A setter here is any public method whose name starts with "set", that returns void and that
	 * takes exactly one parameter of any type.
	 */
	private boolean isSetter(Method method) {
		return (method.getReturnType().equals(Void.TYPE)) && (method.getName().startsWith("set")) && (method.getParameterTypes().length == 1);
	}


	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		for (Method method : getClass().getMethods()) {
			// A reflection or JSON failure on one property is caught by the clauses below, so the
			// loop carries on with the next method.
			try {
				String propertyName;
				if (!isGetter(method)) {
					continue;
				}
				propertyName = toPropertyName(method.getName());
				// getClass also passes isGetter, but its result is not a String, List or JsonBean,
				// so no "class" key is written.
				if (method.getReturnType().equals(String.class)) {
					json.put(propertyName, (String) method.invoke(this, new Object[0]));
					continue;
				}
				
				// Only getters whose declared return type is exactly List match here; an
				// ArrayList-returning getter falls to the generic branch and is skipped. Elements
				// that are not JsonBeans are dropped, and a null list still writes an empty array.
				if (method.getReturnType().equals(List.class)) {
					JSONArray jsonArray = new JSONArray();
					List list = (List) method.invoke(this, new Object[0]);
					
					if (list != null) {
						Iterator localIterator2 = list.iterator();
						
						while (localIterator2.hasNext()) {
							Object obj = localIterator2.next();
							if (JsonBean.class.isInstance(obj)) {
								jsonArray.put(((JsonBean) obj).toJson());
							}
						}
					}
					json.put(propertyName, jsonArray);
					continue;
				}
				
				Object object = method.invoke(this, new Object[0]);
				if (JsonBean.class.isInstance(object))
					json.put(propertyName, ((JsonBean) object).toJson());
			} catch (IllegalArgumentException ignored) {
			} catch (JSONException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
		return json;
	}

	private boolean isGetter(Method method) {
		return (method.getName().startsWith("get")) && (method.getParameterTypes().length == 0);
	}

	private String toPropertyName(String methodName) {
		// Example: "getMenuLink" becomes "MenuLink", then "m" + "enuLink" = "menuLink". A method
		// named just "get" or "set" leaves an empty string, and substring(0, 1) throws
		// StringIndexOutOfBoundsException.
		String subPropertyName = methodName.substring(3, methodName.length());
		String startCapital = subPropertyName.substring(0, 1);
		startCapital = startCapital.toLowerCase();
		subPropertyName = subPropertyName.substring(1, subPropertyName.length());
		return startCapital + subPropertyName;
	}

	/* JSON 객체를 JsonBean 클래스로 변환 */
	public void fromJson(JSONObject json) {
		for (Method method : getClass().getMethods())
			try {
				if (!isSetter(method)) {
					continue;
				}

				Class<?> type = method.getParameterTypes()[0];
				String methodName = method.getName();
				String propertyName = toPropertyName(methodName);
				
				if (type.equals(String.class)) {
					// getString throws JSONException when the key is absent, so that setter is
					// skipped and the field keeps its current value.
					method.invoke(this, new Object[] { json.getString(propertyName) });
					continue;
				}

				if (type.equals(List.class)) {
					// subclasses receive the setter's method name
					fillArray(methodName, json.getJSONArray(propertyName));
					continue;
				}

				// Other parameter types are built with their no-argument constructor and filled
				// from the nested object only if they are JsonBeans. Primitive types or types with
				// no accessible constructor throw InstantiationException or
				// IllegalAccessException, and that property is skipped.
				Object object = type.newInstance();
				if (JsonBean.class.isInstance(object)) {
					((JsonBean) object).fromJson(json.getJSONObject(propertyName));
					method.invoke(this, new Object[] { object });
				}
			} catch (IllegalArgumentException ignored) {
			} catch (JSONException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			} catch (InstantiationException ignored) {
			}
	}

	/**
	 * Does nothing by default, so List properties stay unset unless a subclass overrides this.
	 */
	protected void fillArray(String name, JSONArray list) {
	}
}
