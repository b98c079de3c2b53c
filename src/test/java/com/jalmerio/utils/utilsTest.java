/*
 * JUnit checks of utils: getJSONType tells object text from array text and gives the error type
 * for anything else, even empty text; getJsonValue returns a key's value as text, or empty.
 */
package com.jalmerio.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class utilsTest {

	@Test
	public void getJSONTypeLooksAtTheFirstCharacter() {
		assertEquals(utils.JSON_TYPE.JSON_TYPE_OBJECT, utils.getJSONType("{\"a\":1}"));
		assertEquals(utils.JSON_TYPE.JSON_TYPE_ARRAY, utils.getJSONType("[1]"));
		assertEquals(utils.JSON_TYPE.JSON_TYPE_ERROR, utils.getJSONType("404"));
		assertEquals(utils.JSON_TYPE.JSON_TYPE_ERROR, utils.getJSONType(""));
	}

	@Test
	public void getJsonValueGivesTheStringOrEmpty() throws Exception {
		JSONObject v = new JSONObject("{\"a\":\"x\",\"n\":3}");
		assertEquals("x", new utils().getJsonValue(v, "a"));
		// A numeric value comes back as its text, "3".
		assertEquals("3", new utils().getJsonValue(v, "n"));
		assertEquals("", new utils().getJsonValue(v, "missing"));
	}
}
