// Stand-in for the RennoMex "EGS" ad SDK's fr.rennomex.io.FileUtils: decodes an ad picture no wider than the
// screen, and unzips an HTML creative into a folder.
package fr.rennomex.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	public static Bitmap optimizedBitmap(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= screenWidth) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap resizeBitmap(Context context, File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int height = bitmap.getHeight() * screenWidth / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
	}

	public static void unZipspec(String zipPath, String destPath) {
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buffer = new byte[4096];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(destPath, entry.getName());
				if (!file.getCanonicalPath().startsWith(new File(destPath).getCanonicalPath() + File.separator)) {
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int n;
				while ((n = zip.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
			zip.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
}
