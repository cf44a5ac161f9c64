// Stand-in for the image slider library (denzcoskun ImageSlideshow): a ViewPager2 of slides, each an image (by URL
// through Glide, or a drawable resource) with its title when it has one; a tap reports the slide's index.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.interfaces.ItemClickListener;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ImageSlider extends FrameLayout {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new SlideAdapter();
    private List<SlideModel> slides = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public ImageSlider(Context context) {
        this(context, null);
    }

    /**
     * XML attributes reach only FrameLayout, while the library reads its own from them (auto-cycle
     * period, corners, indicators). This stub shows no indicator and never turns pages by itself.
     */
    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewPager2 pager = new ViewPager2(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageList(List<SlideModel> imageList) {
        slides = new ArrayList<>(imageList);
        adapter.notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    private class SlideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout page = new FrameLayout(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            page.addView(new ImageView(parent.getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView title = new TextView(parent.getContext());
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(0x80000000);
            title.setPadding(24, 12, 24, 12);
            page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return new RecyclerView.ViewHolder(page) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SlideModel slide = slides.get(position);
            FrameLayout page = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) page.getChildAt(0);
            image.setScaleType(ImageView.ScaleType.valueOf(slide.getScaleType().name()));
            if (slide.getImageUrl() != null) Glide.with(image).load(slide.getImageUrl()).into(image);
            else image.setImageResource(slide.getImagePath());
            TextView title = (TextView) page.getChildAt(1);
            title.setText(slide.getTitle());
            title.setVisibility(slide.getTitle() == null ? GONE : VISIBLE);
            // Only single taps are reported here, and doubleClick is never called, unlike the
            // library, which reports double taps through it.
            page.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemSelected(holder.getBindingAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return slides.size();
        }
    }
}
