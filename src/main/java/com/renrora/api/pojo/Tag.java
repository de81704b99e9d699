/*
 * A plain data holder: id and name are set, and only the name is read.
 */
package com.renrora.api.pojo;

public class Tag
{
	protected String strId   = "";
	protected String strName = "";

	public String getName()            { return strName; }

	public void   setId  (String id)   { strId = id;     }
	public void   setName(String name) { strName = name; }
}
