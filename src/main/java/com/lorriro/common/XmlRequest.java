package com.lorriro.common;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * HTTP request whose response is parsed as XML and handed to parse; a response that is no XML goes
 * to onParseError, no response parses nothing.
 */
public abstract class XmlRequest extends HttpRequest {

	public XmlRequest(Context context) {
		super(context);
	}

	@Override
	protected void onPostHttpExecute(InputStream result) {
		if (result == null) {
			return;
		}
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(result);
		} catch (Exception e) {
			Utils.log("XmlRequest", "parse error: " + e.getMessage());
			onParseError();
			return;
		}
		// parse is called outside the try, so exceptions thrown by a subclass's parse are not
		// turned into parse errors.
		parse(doc);
	}

	protected abstract void parse(Document doc);

	protected abstract void onParseError();
}
