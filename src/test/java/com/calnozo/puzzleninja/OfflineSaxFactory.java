package com.calnozo.puzzleninja;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's SAX parser at its defaults (not namespace-aware unless asked), except that, as on
 * Android, it fetches no external DTDs. Named by javax.xml.parsers.SAXParserFactory in surefire's
 * argLine.
 */
public class OfflineSaxFactory extends SAXParserFactory {
	/**
	 * With this feature off, a DTD that a document names is not fetched, so parsing needs no
	 * network.
	 */
	private final SAXParserFactory delegate = SAXParserFactory.newDefaultInstance();

	public OfflineSaxFactory() {
		try {
			delegate.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// A host parser that lacks this feature fails here, when the factory is made.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// This is copied at each call because the flag is set on this factory, not on the
		// delegate.
		delegate.setNamespaceAware(isNamespaceAware());
		return delegate.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		delegate.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return delegate.getFeature(name);
	}
}
