/*
 * Notified when the cover record at an index receives a new bitmap.
 */
package com.ixnovel.jk.CoverFlow.Callbacks;

import com.ixnovel.jk.CoverFlow.CoverFlowOpenGL;

public interface DataChangedListener {

    void imageUpdated(int index, CoverFlowOpenGL.CoverFlowRecord record);

}
