package org.alnoza.gaaapi;

import java.util.ArrayList;

import org.alnoza.utils.HelpersXMLsecurity;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class PEPinputParser
{
	// the Decision text of each Result of a PDP Response, in document order
	public static ArrayList parsePDPResponse(String response) throws Exception
	{
		Document doc = HelpersXMLsecurity.readStringToDOM(response);
		// Matches Decision in any namespace URI; a response with no Decision gives an empty list.
		NodeList decisions = doc.getElementsByTagNameNS("*", "Decision");
		ArrayList respvector = new ArrayList();
		for (int i = 0; i < decisions.getLength(); i++) {
			// Trimmed so surrounding whitespace does not spoil a comparison with Permit.
			respvector.add(decisions.item(i).getTextContent().trim());
		}
		return respvector;
	}
}
