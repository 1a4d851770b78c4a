/*
 * Base for a step that adjusts a built view in place; OptimusPrime picks one by template name.
 */
package com.zentetix.framework.components.transformers;

import android.view.View;

public abstract class BaseTransformer {
    public abstract void transform(View view);
}
