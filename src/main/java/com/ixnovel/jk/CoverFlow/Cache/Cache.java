/*
 * Contract for a bitmap store keyed by string and read back at a requested width.
 */
package com.ixnovel.jk.CoverFlow.Cache;

import android.graphics.Bitmap;

public interface Cache {

    void add(String key, Bitmap bitmap);

    Bitmap get(String key,int width);

}
