/*
 * Implements each Storage operation by turning names into Files through the subclass's buildPath
 * methods, with Apache Commons IO doing the recursive deletes, reads, writes and moves. An
 * IOException is printed and reported as false or null, never thrown.
 */
package com.zentetix.framework.storage;

import com.zentetix.framework.storage.helpers.OrderType;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * File operations shared by the disk storages; a subclass says where its root is through the
 * build methods.
 */
public abstract class AbstractDiskStorage implements Storage {

	protected AbstractDiskStorage() {
	}

	public abstract String buildAbsolutePath();

	public abstract String buildPath(String directoryName);

	public abstract String buildPath(String directoryName, String fileName);

	@Override
	public String getAbsolutePath() {
		return buildAbsolutePath();
	}

	@Override
	public String getPath(String directoryName) {
		return buildPath(directoryName);
	}

	@Override
	public String getPath(String directoryName, String fileName) {
		return buildPath(directoryName, fileName);
	}

	@Override
	public boolean createDirectory(String directoryName) {
		File directory = new File(buildPath(directoryName));
		// mkdirs returns false for a directory that already exists, so an existing one is checked
		// first and counts as success.
		return directory.isDirectory() || directory.mkdirs();
	}

	@Override
	public boolean createDirectory(String directoryName, boolean override) {
		if (override) {
			// The delete result is ignored; the return value is the result of the recreate.
			deleteDirectory(directoryName);
		}

		return createDirectory(directoryName);
	}

	@Override
	public boolean deleteDirectory(String directoryName) {
		File directory = new File(buildPath(directoryName));

		try {
			FileUtils.deleteDirectory(directory);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		// The result is whether the directory is gone afterwards.
		return !directory.exists();
	}

	@Override
	public boolean createFile(String directoryName, String fileName, byte[] content) {
		// Its result is ignored; a missing parent surfaces as the write's IOException and then
		// false.
		createDirectory(directoryName);

		try {
			FileUtils.writeByteArrayToFile(new File(buildPath(directoryName, fileName)), content);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public byte[] readFile(String directoryName, String fileName) {
		try {
			return FileUtils.readFileToByteArray(new File(buildPath(directoryName, fileName)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean deleteFile(String directoryName, String fileName) {
		// Returns false for a missing file and for a non-empty directory.
		return new File(buildPath(directoryName, fileName)).delete();
	}

	@Override
	public boolean isFileExist(String directoryName, String fileName) {
		// Returns false when a directory has that name.
		return new File(buildPath(directoryName, fileName)).isFile();
	}

	@Override
	public File getFile(String directoryName, String fileName) {
		return new File(buildPath(directoryName, fileName));
	}

	@Override
	public List<File> getFiles(String directoryName, OrderType orderType) {
		File[] files = new File(buildPath(directoryName)).listFiles();

		// listFiles returns null when the path is not a readable directory. orderType must not be
		// null.
		if (files == null) {
			return new ArrayList<File>();
		}

		List<File> list = new ArrayList<File>(Arrays.asList(files));
		Collections.sort(list, orderType.getComparator());

		return list;
	}

	@Override
	public boolean move(File file, String directoryName, String newFileName) {
		createDirectory(directoryName);

		File destination = new File(buildPath(directoryName, newFileName));

		try {
			// The destination is cleared first because Commons IO refuses to move onto an existing
			// path. Creating the parent directory lets the move land.
			if (destination.isDirectory()) {
				FileUtils.deleteDirectory(destination);
			} else if (destination.exists()) {
				destination.delete();
			}

			if (file.isDirectory()) {
				FileUtils.moveDirectory(file, destination);
			} else {
				FileUtils.moveFile(file, destination);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
