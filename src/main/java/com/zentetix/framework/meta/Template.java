package com.zentetix.framework.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation can be applied to any element to indicate that it
 * was generated from a template file. This can
 * be used to document annotation types, declare the authors of a class, etc.
 * The {@link RetentionPolicy#SOURCE SOURCE} retention policy is intended
 * for use by annotation processors or other preprocessor tools that can do
 * something useful with the metadata.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Template
{
    /**
     * The name of the template author who created the file.
     * @return A string naming the <code>author</code>.
     */
    public String authorName();

    /**
     * The date and time the template was last created and updated
     * @return A string naming the <code>dateTime</code>.
     */
    public String dateTime();

    /**
     * The copy right info for the class.
     * @return A string naming the <code>copyright</code>.
     */
    public String copyRight();
}
