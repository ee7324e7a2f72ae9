/*
 * Holds a recording's name, size and path, set in the constructor; size is a boxed Long, so it can
 * hold null.
 */
package com.ixnovel.jk.Models;

public class RecordTrack {

    public RecordTrack(String name,Long size,String path){
        this.Name = name;
        this.Size = size;
        this.path = path;
    }
    String Name;
    Long Size;
    String path;

    public String getName() {
        return Name;
    }

    public Long getSize() {
        return Size;
    }

    public String getPath() {
        return path;
    }
}
