/*
 * Gathers the text of each element during a SAX parse. At each closing tag it stores that text
 * into a VersionDataset when the tag is one of five known names, and it ignores every other
 * element. startDocument replaces the dataset, so a handler reused for a second parse returns only
 * the second document's values. getParsedData is meant to be read after parse returns.
 */
package com.obvavia.renegaderaces.xml;

import com.obvavia.renegaderaces.models.VersionDataset;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the app-version notice, &lt;CloudDirectory&gt;Updates/android-version.xml:
 *
 * <pre>
 * &lt;AppVersion&gt;
 *   &lt;UpdateVersion&gt;2&lt;/UpdateVersion&gt;
 *   &lt;UpdateUrl&gt;market://details?id=com.obvavia.renegaderaces&lt;/UpdateUrl&gt;
 *   &lt;UpdateMessageText&gt;A new version is out.&lt;/UpdateMessageText&gt;
 *   &lt;MessageVersion&gt;1&lt;/MessageVersion&gt;
 *   &lt;MessageText&gt;Gates open at 8 AM.&lt;/MessageText&gt;
 * &lt;/AppVersion&gt;
 * </pre>
 *
 * UpdateVersion is the app's versionCode of the newest release and MessageVersion the number of
 * the message; a missing or unreadable number reads as 0, a missing text as null.
 */
public class VersionXMLHandler extends DefaultHandler {

	/**
	 * Also created here, not only in startDocument, so getParsedData never returns null, even
	 * before a parse.
	 */
	private VersionDataset mDataset = new VersionDataset();
	private StringBuilder mText = new StringBuilder();

	public VersionXMLHandler() {
	}

	public VersionDataset getParsedData() {
		return mDataset;
	}

	@Override
	public void startDocument() throws SAXException {
		mDataset = new VersionDataset();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// Clearing at each start tag drops the whitespace between elements, such as the newline
		// and indent before UpdateVersion, so only a leaf's own text is kept.
		mText.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, so the pieces are appended rather than
		// assigned.
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// localName is empty when the parser is not namespace-aware, so the qualified name is used
		// instead.
		String name = localName.length() > 0 ? localName : qName;
		// Trimmed so that a padded value such as " 2 " still parses as 2.
		String text = mText.toString().trim();
		if (name.equals("UpdateVersion"))
			mDataset.setUpdateVersion(toInt(text));
		else if (name.equals("UpdateUrl"))
			mDataset.setUpdateUrl(text);
		else if (name.equals("UpdateMessageText"))
			mDataset.setUpdateMessageText(text);
		else if (name.equals("MessageVersion"))
			mDataset.setMessageVersion(toInt(text));
		else if (name.equals("MessageText"))
			mDataset.setMessageText(text);
		// Cleared again so the closing AppVersion tag does not see the last child's text.
		mText.setLength(0);
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			// A blank value, a non-integer such as "2.1", or a number outside the int range all
			// give 0.
			return 0;
		}
	}
}
