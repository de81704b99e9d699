// Stand-in for the RennoMex "EGS" ad SDK's fr.rennomex.io.RennoMexWebServiceIO (the ad server client):
// the ad server always answers that it has no ad ("NO PUB"); getContentType downloads a creative for real.
package fr.rennomex.io;

import fr.rennomex.parse.EGSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class RennoMexWebServiceIO {

	public EGSObject getEGSObject(int pid, int sid) {
		EGSObject object = new EGSObject();
		object.setPID(pid);
		object.setSID(sid);
		object.setDescription("NO PUB");
		return object;
	}

	public EGSObject getEGSObject(int pid, int sid, Double latitude, Double longitude) {
		return getEGSObject(pid, sid);
	}

	public String getContentType(String url, File dest) {
		try {
			URLConnection connection = new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return connection.getContentType();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
