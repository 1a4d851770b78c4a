/*
 * Declares a keyed store of JSON strings, with operations to check, write, read and remove an
 * entry by its identifier.
 */
package com.zentetix.framework.objectstore;

import java.io.IOException;

public interface IJsonStorage
{
    public boolean contains(String identifier);

    public void storeJson(String identifier, String value) throws IOException;

    public String getJson(String identifier) throws IOException;

    public boolean remove(String identifier) throws IOException;
}
