/*
 * Serializable pair of an image url and imageId, both fixed by the constructor, which takes url
 * first.
 */
package com.garnedor.mep.Bean;

import java.io.Serializable;

/**
 * 功能描述：图片
 */

public class ImageItem implements Serializable{
    String url;
    String imageId;

    public ImageItem(String url,String imageId) {
        this.url = url;
        this.imageId = imageId;
    }

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }
}
