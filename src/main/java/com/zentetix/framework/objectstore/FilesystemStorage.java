/*
 * Stores JSON text as plain files inside a base directory chosen by a subclass, with each file
 * named by its identifier. It implements the check, write, read and delete operations of
 * IJsonStorage, and each one resolves the identifier against that directory.
 */
package com.zentetix.framework.objectstore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class FilesystemStorage implements IJsonStorage {

    private File mBaseDir;

    public FilesystemStorage(File baseDir) {
        this.mBaseDir = baseDir;
    }

    @Override
    public boolean remove(String identifier) {
        File file = new File(mBaseDir, identifier);
        // Returns false rather than throwing when the file does not exist or cannot be deleted.
        return file.delete();
    }

    @Override
    public boolean contains(String identifier) {
        File file = new File(mBaseDir, identifier);
        return file.exists();
    }

    @Override
    public void storeJson(String identifier, String value) throws IOException {
        // Writing replaces any existing file of that name completely.
        File file = new File(mBaseDir, identifier);

        FileWriter fw = new FileWriter(file);
        fw.write(value);
        fw.flush();
        fw.close();
    }

    @Override
    public String getJson(String identifier) throws IOException {
        File file = new File(mBaseDir, identifier);
        BufferedReader br = new BufferedReader(new FileReader(file));

        StringBuilder builder = new StringBuilder();

        String line;
        // Each line gets a trailing newline, so the text always ends with one unless the file is
        // empty, in which case the result is an empty string; line endings such as \r\n come back
        // as \n.
        while ((line = br.readLine()) != null) {
            builder.append(line);
            builder.append("\n");
        }

        br.close();

        return builder.toString();
    }

}
