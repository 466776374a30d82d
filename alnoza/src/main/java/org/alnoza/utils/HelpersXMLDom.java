package org.alnoza.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HelpersXMLDom {

	// imports the root of doc into the document of node and appends it to node
	public static void importDocumentToNode(Element node, Document doc) {
		// importNode makes a deep copy, because a node from another document cannot be appended
		// directly.
		node.appendChild(node.getOwnerDocument().importNode(doc.getDocumentElement(), true));
	}
}
