/*
 * Pairs a cover URL string with a dimensions string; both public fields are set once by the
 * constructor.
 */
package com.ixnovel.jk.CursorLoader.media;

public class CoversUrls {

    public String url;

    public String dimensions;

    public CoversUrls(String url, String dimensions) {

        this.url = url;
        this.dimensions = dimensions;
    }

    public String getUrl() {
        return url;
    }

    public String getDimensions() {
        return dimensions;
    }

}
