package com.zentetix.framework.storage;

import com.zentetix.framework.storage.helpers.OrderType;

import java.io.File;
import java.util.List;

/**
 * Files and directories kept under one storage root; directory names are relative to that root
 * and may hold several levels ("a/b").
 */
public interface Storage {

	/**
	 * Which root this storage is built on.
	 */
	SimpleStorage.StorageType getStorageType();

	/**
	 * @return the absolute path of the storage root.
	 */
	String getAbsolutePath();

	/**
	 * @return the absolute path of a directory under the root.
	 */
	String getPath(String directoryName);

	/**
	 * @return the absolute path of a file in a directory under the root.
	 */
	String getPath(String directoryName, String fileName);

	/**
	 * Creates the directory and any missing parents.
	 *
	 * @return true if the directory exists afterwards.
	 */
	boolean createDirectory(String directoryName);

	/**
	 * With override, an existing directory is deleted with all its content and created again
	 * empty; without it this is {@link #createDirectory(String)}.
	 */
	boolean createDirectory(String directoryName, boolean override);

	/**
	 * Deletes the directory with all its content.
	 */
	boolean deleteDirectory(String directoryName);

	/**
	 * Writes the bytes as the whole content of the file, creating the directory when missing.
	 */
	boolean createFile(String directoryName, String fileName, byte[] content);

	/**
	 * @return the whole content of the file, or null when it cannot be read.
	 */
	byte[] readFile(String directoryName, String fileName);

	/**
	 * True only when something was actually deleted.
	 */
	boolean deleteFile(String directoryName, String fileName);

	/**
	 * True only for a regular file; a directory of that name gives false.
	 */
	boolean isFileExist(String directoryName, String fileName);

	/**
	 * Only builds the path; the file need not exist.
	 */
	File getFile(String directoryName, String fileName);

	/**
	 * @return the files directly inside the directory, sorted by the given order; an empty list
	 * when the directory does not exist.
	 */
	List<File> getFiles(String directoryName, OrderType orderType);

	/**
	 * Moves the file into the directory under a new name, replacing a file of that name.
	 */
	boolean move(File file, String directoryName, String newFileName);

}
