/*
 * Turns a JSON object string into an EGSObject, copying each recognised key only when it is
 * present. A link is stored through ESGMediaStaticURL.getLinkURL. When that class reports the link
 * as interstitial, its filtered form is split at the first hyphen into an interstitial PID and
 * SID.
 */
package fr.rennomex.parse;

import fr.rennomex.ESGMediaStaticURL;

import org.json.JSONException;
import org.json.JSONObject;

public class EGSJSonParser {
	
	public EGSJSonParser(){
		
	}
	
	public EGSObject parse(String json) {
		EGSObject egsobjet = null;
		if (json != null) {
			try {
				// The object is created before parsing, so malformed JSON returns an empty or
				// partly filled object rather than null; only null input returns null.
				egsobjet = new EGSObject();
				JSONObject obj = new JSONObject(json);
				if (obj.has("sid"))
					egsobjet.setSID(obj.getInt("sid"));
				if (obj.has("text"))
					egsobjet.setDescription(obj.getString("text"));
				if (obj.has("image"))
					egsobjet.setContentURL(obj.getString("image"));
				if (obj.has("pid"))
					egsobjet.setPID(obj.getInt("pid"));
				if (obj.has("tempo"))
					egsobjet.setTime(Float.parseFloat(obj.getString("tempo")));
				if (obj.has("link")) {
					String link = obj.getString("link");
					egsobjet.setLink(ESGMediaStaticURL.getLinkURL(link));
					boolean intertitiallink = ESGMediaStaticURL.isIntertitialLink(link);
					if(intertitiallink){
						String filtered = ESGMediaStaticURL.filterInterURL(link);
						egsobjet.setInterPID(parseInterPID(filtered));
						egsobjet.setInterSID(parseInterSID(filtered));
						egsobjet.setInterstitialLink(true);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return egsobjet;
	}
	
	private static final int parseInterPID(String filteredlink) {
		int i = -1;
		try {
			// Takes the text before the first hyphen, so "12-34" gives 12; without a hyphen,
			// substring throws and -1 is returned.
			i = Integer.parseInt(filteredlink.substring(0, filteredlink.indexOf('-')));
		} catch (NumberFormatException e) {
		} catch (StringIndexOutOfBoundsException e) {
		}
		return i;
	}

	private static final int parseInterSID(String filteredlink) {
		int i = -1;
		try {
			// Takes the text after the first hyphen, so "12-34" gives 34; without a hyphen the
			// index becomes 0 and the whole string is parsed.
			i = Integer.parseInt(filteredlink.substring(filteredlink.indexOf('-') + 1));
		} catch (NumberFormatException e) {
		}
		return i;
	}
}
