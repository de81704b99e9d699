/*
 * Holds one ad parsed from a document.write instruction and renders it as a small standalone HTML
 * page. parse finds the src, alt and href values by searching for the attribute name and then the
 * next double quote. isEmpty decides whether there is anything to show. getHtml builds the image,
 * wraps it in a link when there is one, and adds a small caption. Values are stored as they were
 * found and are escaped only when written into the HTML.
 */
package com.renrora.android.engine;

/**
 * Représentation Java des pubs du service de pubs<br>
 * 
 * Le service retourne un code javascript contenant des pubs
 * au format : <br><code>
 * document.write('<a href="LINK" title="LIB" target="_blank"><img src="PUB" alt="LIB" title="LIB"/></a>');<br>
 * document.write('<a href="LINK" title="LIB" target="_blank"><img src="PUB" alt="LIB" title="LIB"/></a>');<br>
 * </code><br>
 * 
 * Cette classe Pub permet de manipuler les différents éléments - instruction, src, alt et link
 * et d'obtenir un code html contenant les pubs.
 * 
 */
public class Pub {
	protected String strSrc = "";
	protected String strAlt = "";
	protected String strLink = "";
	
	public void parse(String instruction) {
		String src = ""; String alt = ""; String link = "";
		
	
		try {
			if(instruction != null && instruction.length() > 0) {
				System.out.println(instruction);
				
				// The offset of 5 skips `src="`. When the attribute is missing, indexOf returns -1
				// and i becomes 4, which the i >= 5 test rejects. For example, src=" found at 10
				// gives i = 15, and the value ends at the next quote.
				int i = instruction.indexOf("src=")+5;
				int j = instruction.indexOf("\"", i);
				if(i >= 5 && j > 0)
					src = instruction.substring(i, j);
				
				i = instruction.indexOf("alt=")+5;
				j = instruction.indexOf("\"", i);
				if(i >= 5 && j > 0)
					alt = instruction.substring(i, j);
		
				// `href="` is six characters long, so a missing attribute gives i = 5, which the i
				// >= 6 test rejects.
				i = instruction.indexOf("href=")+6;
				j = instruction.indexOf("\"", i);
				
				System.out.println("linkEnd=" + j);
		
				link = "";
				if(i >= 6 && j > 0 && j < instruction.length())		
					link = instruction.substring(i, j);
		
				// The setters run only for a non-empty instruction that parses without an
				// exception; otherwise the previous values, empty by default, stay in place.
				setSrc(src);
				setAlt(alt);
				setLink(link);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isEmpty() {
		boolean res = true;
		
		// A pub counts as shown only when src is non-empty and alt is non-null and is not the
		// marker "NO PUB".
		if(getSrc() != null && getSrc().length() > 0 && getAlt() != null && !getAlt().equals("NO PUB")) 
			res = false;
		
		return res;
	}
	
	public String getHtml() {
		String html = "";
		
		if(isEmpty() == false) {
			html = "<img style=\"margin-bottom:1px\" src=\"" + escapeMarkup(getSrc()) + "\"></img>";
			
			if(getLink() != null && getLink().length() > 0)
				html = "<a  href=\"" + escapeMarkup(getLink()) + "\">" + html + "</a>";
			
			// isEmpty has already ruled out a null alt, so calling length() here cannot fail on
			// null.
			if(getAlt().length() > 0) {
				String alt = escapeMarkup(getAlt());
				
				if(getLink() != null && getLink().length() > 0)
					alt = "<br><a style=\"text-decoration:none;color:black\" href=\"" + escapeMarkup(getLink()) + "\">" + alt + "</a>";
				else				
					alt = "<br>" + alt;
				
				alt = "<span style=\"font-size:10px;\">" + alt + "</span>";
				html += alt;
			}
		}
		
		// entete html
		String head = "<html ><head>"+
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"+
				"<meta name=\"viewport\" content=\"width=device-width\"/>"+
				"</head><body style=\"" +
				"margin:0px;" +
				"padding:0px;" +
				"text-align:center;" +
				"\">";
		
		// An empty pub still produces a complete page, with only the head and an empty body.
		return head + html + "</body></html>";
	}
	
	/**
	 * Null becomes the empty string, and only <, > and double quotes are replaced.
	 */
	private static String escapeMarkup(String value) {
		if(value == null)
			return "";
		
		return value.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public String toString() {
		return "src=" + getSrc() + "\n" +
			   "alt=" + getAlt() + "\n" +
			   "link=" + getLink() + "\n";  
	}

	public String getSrc() {
		return strSrc;
	}
	
	public String getAlt() {
		return strAlt;
	}

	public String getLink() {
		return strLink;
	}

	public void setSrc(String src) {
		this.strSrc = src;
	}
	
	public void setAlt(String alt) {
		this.strAlt = alt;
	}

	public void setLink(String link) {
		this.strLink = link;
	}
	
}
