package org.alnoza.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads, writes and prints XML documents; all parsing is namespace aware. Documents are written
 * as they are, without indentation, so that a signed document read back still validates.
 */
public class HelpersXMLsecurity {

	public static Document readStringToDOM(String xml) throws Exception {
		return readStringToDOM(xml, false);
	}

	// validate turns on the parser's validation
	public static Document readStringToDOM(String xml, boolean validate) throws Exception {
		DocumentBuilder db = newBuilder(validate);
		// The string is handed over as UTF-8 bytes, not as a Reader, so the parser works out the
		// encoding from the bytes and the XML declaration.
		return db.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	public static Document readFileToDOM(String file) throws Exception {
		return newBuilder(false).parse(new File(file));
	}

	// missing folders of the file are created
	public static void saveDOMdoc(Document doc, String file) throws Exception {
		File out = new File(file);
		// A bare file name has no parent, and then no folder is created.
		if (out.getParentFile() != null) out.getParentFile().mkdirs();
		newTransformer().transform(new DOMSource(doc), new StreamResult(out));
	}

	public static void printDOMdoc(Document doc) throws Exception {
		System.out.println(convertDOMToString(doc));
	}

	/**
	 * Any node is accepted. A Document gives the whole text, including the XML declaration.
	 */
	public static String convertDOMToString(Node node) throws Exception {
		StringWriter sw = new StringWriter();
		newTransformer().transform(new DOMSource(node), new StreamResult(sw));
		return sw.toString();
	}

	private static DocumentBuilder newBuilder(boolean validate) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// Validation here means DTD validation; no schema is set.
		dbf.setValidating(validate);
		return dbf.newDocumentBuilder();
	}

	private static Transformer newTransformer() throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		// When writing to a StringWriter, this only sets the encoding named in the declaration.
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		return t;
	}
}
