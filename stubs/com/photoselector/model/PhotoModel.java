// Stand-in for the photo selector library's PhotoModel (com.photoselector.model), which no registry
// serves: a picked picture's path and its media type (the app keeps an id or a tag there).
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String originalPath;
    private String mediaType;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public PhotoModel(String originalPath, String mediaType) {
        this.originalPath = originalPath;
        this.mediaType = mediaType;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
