/*
 * A serializable base for parsed API objects that holds creation and update dates, filled from
 * matching child elements of an XML node, and turns a date into a short elapsed-time label.
 */
package com.renrora.api.pojo;

import com.renrora.api.ApiHelpers;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Resource implements Serializable
{
	protected String strCreatedAt = "";
	protected String strUpdatedAt = "";

	public Resource()
	{
	}

	//---------------------------------------//
	// Comment and Notif re-declare strUpdatedAt / strCreatedAt:
	// the "since" getters read the dates through these overridable getters.

	public String getCreatedAt() { return strCreatedAt; }
	public String getUpdatedAt() { return strUpdatedAt; }

	public String getCreatedSince() { return getSince(getCreatedAt()); }
	public String getUpdatedSince() { return getSince(getUpdatedAt()); }

	// Short elapsed time since date ("yyyy-MM-dd HH:mm:ss Z"), "" when unknown
	public String getSince(String date)
	{
		long min = ApiHelpers.getMinutesSince(date);
		// A negative count is taken as unknown. Division truncates: 59 gives "59 min", 60 gives "1
		// h", 1439 gives "23 h", 1440 gives "1 j" and 3000 gives "2 j".
		if (min < 0)            return "";
		if (min < 60)           return min + " min";
		if (min < 60 * 24)      return (min / 60) + " h";
		return (min / (60 * 24)) + " j";
	}

	//---------------------------------------//
	// Node

	public void load(Node node) throws Exception
	{
		Node      childNode;

		// Only direct children are checked; getTextContent joins all the text beneath a child, a
		// repeated tag keeps its last value, and a missing tag keeps "".
		NodeList  childsList = node.getChildNodes();
		for(int i=0; i<childsList.getLength(); i++)
		{
			childNode = childsList.item(i);

			String nodeName = childNode.getNodeName();
			String nodeValue = childNode.getTextContent();

			if      (nodeName.equals("created_at")) { strCreatedAt = nodeValue; }
			else if (nodeName.equals("updated_at")) { strUpdatedAt = nodeValue; }
		}
	}
}
