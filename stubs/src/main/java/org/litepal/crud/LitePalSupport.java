// Stand-in for LitePal's LitePalSupport: the base of a stored model; save() writes it through LitePal.
package org.litepal.crud;

import org.litepal.LitePal;

import java.util.Collections;

public abstract class LitePalSupport {

    /** The model's row in its table, 0 until it is saved or read back. Set by LitePal. */
    private long rowId;

    public boolean save() {
        return LitePal.saveAll(Collections.singletonList(this));
    }
}
