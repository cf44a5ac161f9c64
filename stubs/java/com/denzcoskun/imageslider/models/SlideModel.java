// Stand-in for the image slider library (denzcoskun ImageSlideshow): one slide, an image (URL or drawable
// resource) with an optional title.
package com.denzcoskun.imageslider.models;

import com.denzcoskun.imageslider.constants.ScaleTypes;

public class SlideModel {

    private final String imageUrl;
    private final int imagePath;
    private final String title;
    private final ScaleTypes scaleType;

    public SlideModel(String imageUrl, String title, ScaleTypes scaleType) {
        this(imageUrl, 0, title, scaleType);
    }

    public SlideModel(int imagePath, String title, ScaleTypes scaleType) {
        this(null, imagePath, title, scaleType);
    }

    private SlideModel(String imageUrl, int imagePath, String title, ScaleTypes scaleType) {
        this.imageUrl = imageUrl;
        this.imagePath = imagePath;
        this.title = title;
        this.scaleType = scaleType;
    }

    public String getImageUrl() { return imageUrl; }

    public int getImagePath() { return imagePath; }

    public String getTitle() { return title; }

    public ScaleTypes getScaleType() { return scaleType; }
}
