// Stand-in for the image slider library (denzcoskun ImageSlideshow): how a slide's image is scaled; each name is
// the ImageView.ScaleType it maps to.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes { CENTER_CROP }
