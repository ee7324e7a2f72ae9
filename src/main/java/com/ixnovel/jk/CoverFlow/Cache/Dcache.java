/*
 * Keeps cover bitmaps as JPEG files on external storage, one file per key, named by Md5.encode of
 * that key. get decodes a file back through ImageLoader at the requested width. A single lazily
 * created instance creates the folder on construction, and clearCache empties the folder on a
 * background thread.
 */
package com.ixnovel.jk.CoverFlow.Cache;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class Dcache implements Cache {
    private String imageDir = Environment.getExternalStorageDirectory().getPath() + "/IxnoVel/cache/image/";
    static Dcache cache;

    public static Dcache getInstance(){
        // Created on the first call; every later call returns the same instance.
        if (cache == null) cache = new Dcache();

        return cache;
    }

    private Dcache() {
        File file = new File(imageDir);
        if (!file.exists()) {
            // mkdirs also creates missing parent folders, so later writes have a directory to go
            // into.
            file.mkdirs();
        }

    }
    
    @Override
    public void add(String key, Bitmap bitmap) {
        key = Md5.encode(key);
        File f = new File(getImagePath(key));
        
        // Passing a null bitmap removes any stored entry for the key.
        if(bitmap == null){
            f.delete();
        }else{
            
            try (FileOutputStream out = new FileOutputStream(f)) {

                // Stored as JPEG, so any alpha is lost; a failed write drops the partial entry.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }catch (Exception e){
                f.delete();
            }
        }


    }

    private Bitmap decodeBitmap(String pathToFile, int targetWidth) {
        return ImageLoader.decodeBitmap(pathToFile, targetWidth);
    }
    
    @Override
    public Bitmap get(String key, int width) {
        key = Md5.encode(key);
        Bitmap bitmap;
        File imageFile = new File(getImagePath(key));
        // A missing file and a failed decode both return null, so callers treat either one as a
        // miss.
        if (imageFile.exists()) {
            bitmap = decodeBitmap(imageFile.getPath(), width);
            if(bitmap != null) return bitmap;
        }
        return null;
    }

    private String getImagePath(String key) {
        return imageDir + key;
    }

    public void clearCache() {

        // Deletion runs on a new thread, so the call returns before the files are gone and a get
        // made right after may still find an entry.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(imageDir);
                File[] f = file.listFiles();
                if (f != null) {
                    // Only the files directly in the cache folder are deleted.
                    for (File files : f
                            ) {
                        files.delete();
                    }
                }
            }
        });
        thread.start();
    }


}
