// Stand-in for the image slider library (denzcoskun ImageSlideshow): taps on a slide, by the slide's index.
package com.denzcoskun.imageslider.interfaces;

public interface ItemClickListener {
    void onItemSelected(int position);
    void doubleClick(int position);
}
