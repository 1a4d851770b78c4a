/*
 * Stand-in for the back end's offline cache archives: the zip that an "offline_cache" setting names,
 * built on each request from the files of a folder of the "offline" example, so that no binary is stored.
 * /offline/news.zip holds the files under stubs/example/offline/offline/news/, with their subfolders.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipEndpoint implements BackEnd.Endpoint {

	public static final String PATH = "/offline/news.zip";

	private static final File FOLDER = new File("stubs/example/offline/offline/news");

	@Override
	public BackEnd.Response answer(BackEnd.Request request) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				add(zip, FOLDER, "");
			}
			BackEnd.Response response = new BackEnd.Response(200, "");
			response.bytes = bytes.toByteArray();
			return response;
		} catch (Exception e) {
			return new BackEnd.Response(500, "");
		}
	}

	private static void add(ZipOutputStream zip, File folder, String prefix) throws Exception {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + file.getName() + "/"));
				zip.closeEntry();
				add(zip, file, prefix + file.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + file.getName()));
				zip.write(Files.readAllBytes(file.toPath()));
				zip.closeEntry();
			}
		}
	}
}
