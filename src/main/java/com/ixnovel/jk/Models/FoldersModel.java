/*
 * Holds a folder's display title, folder name and count, all set in the constructor and read only
 * through getters.
 */
package com.ixnovel.jk.Models;

public class FoldersModel {

    private String Title;
    private String FolderName;

    private int Count;
    public FoldersModel(String title,String FolderName, int count) {
        this.Title = title;
        this.FolderName = FolderName;
        this.Count = count;
    }

    public String getTitle() {
        return Title;
    }

    public int getCount() {
        return Count;
    }

    public String getFolderName() {
        return FolderName;
    }

}
