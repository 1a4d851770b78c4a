package com.zentetix.framework.storage;

/**
 * Objects that can be written to storage as raw bytes.
 */
public interface Storable {

    /**
	 * The API that should be implemented to save the <code>Storable</code>
	 * object.
	 * 
	 * @return the object's data as a byte array.
	 */
    public byte[] getBytes();
    
}
