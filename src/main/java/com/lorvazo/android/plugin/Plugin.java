/*
 * Contract a plugin fulfils: its identity, its version, the access point it targets through
 * plugTo, and setup with a Context.
 */
package com.lorvazo.android.plugin;

import android.content.Context;

public interface Plugin {
    public Object getIdentification();

    public Object getVersion();

    public Object plugTo();

    public void initial(Context ctx);
}
