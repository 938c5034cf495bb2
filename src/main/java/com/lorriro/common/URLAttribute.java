package com.lorriro.common;

import java.net.URLEncoder;

/**
 * Class representing a querystring attribute
 */
public class URLAttribute {
	private final String mAttribute;
	private final String mValue;
	private final boolean mIsArray;
	private final boolean mEncode;
	
	/**
	 * Creates a new URL attribute with the given attribute name and value. The
	 * name and value will be URL-encoded.
	 * 
	 * @param attr
	 *            the attribute name as a String
	 * @param value
	 *            the attributes value
	 */
	public URLAttribute(String attr, String value) {
		mAttribute = attr;
		mValue = value;
		mIsArray = false;
		mEncode = true;
	}

	/**
	 * Creates a new URL attribute with the given attribute name and value.
	 * 
	 * @param attr
	 *            the attribute name as a String
	 * @param value
	 *            the attributes value
	 * @param encode
	 *            if the name and value should be URL-encoded
	 */
	public URLAttribute(String attr, String value, boolean encode) {
		mAttribute = attr;
		mValue = value;
		mIsArray = false;
		mEncode = encode;
	}

	/**
	 * Creates a new URL attribute with the given attribute name and value.
	 * 
	 * @param attr
	 *            the attribute name as a String
	 * @param value
	 *            the attributes value
	 * @param encode
	 *            if the name and value should be URL-encoded
	 * @param forArray
	 *            if the attribute is an element of an array
	 */
	public URLAttribute(String attr, String value, boolean encode,
			boolean forArray) {
		mAttribute = attr;
		mValue = value;
		mIsArray = forArray;
		mEncode = encode;
	}

	/**
	 * Gets the querystring element created with the given attribute name and
	 * value.
	 * 
	 * @return the querystring as a String
	 */
	public String getQueryString() {
		// Always overwritten by one of the four branches below.
		String res = "";
		if (mIsArray) {
			if (mEncode) {
				// Array form appends "[]" to the name, e.g. name "ids", value "a b" gives
				// "ids[]=a+b".
				res = String.format("%s[]=%s", URLEncoder.encode(mAttribute),
						URLEncoder.encode(mValue));
			} else {
				// Without encoding, characters such as '&' or '=' in name or value pass into the
				// query unchanged.
				res = String.format("%s[]=%s", mAttribute, mValue);
			}
		} else {
			if (mEncode) {
				res = String.format("%s=%s", URLEncoder.encode(mAttribute),
						URLEncoder.encode(mValue));
			} else {
				res = String.format("%s=%s", mAttribute, mValue);
			}
		}
		return res;
	}
	
	public String getName(){
		// Same encoding rule as getQueryString, so the name matches what the query string uses.
		return mEncode ? URLEncoder.encode(mAttribute) : mAttribute;
	}
	
	public String getValue(){
		return mEncode ? URLEncoder.encode(mValue) : mValue;
	}
}
