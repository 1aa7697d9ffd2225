/*
 * Common contract: each subclass turns one JSON reply string into a typed result T through
 * parserJSON.
 */
package com.obdera.med.phone.faq.parser;

import org.json.JSONException;

public abstract class BaseParser<T> {

	public abstract T parserJSON(String jsonStr) throws JSONException;
}
