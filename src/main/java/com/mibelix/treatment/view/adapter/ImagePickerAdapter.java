/*
 * Displays picked images in a RecyclerView, with an optional add-button cell at the end. setImages
 * copies the list and appends an empty ImageItem as the add cell whenever the copy holds fewer
 * than maxCount images, and getImages strips that placeholder again. Each holder records the
 * position it shows, or -1 for the add cell, and passes it to the registered OnItemClickListener
 * on click.
 */
package com.mibelix.treatment.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.mibelix.treatment.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ImageViewHolder> {
    private List<ImageItem> images;
    private Context context;
    private LayoutInflater inflater;
    private int maxCount;
    private boolean showAddButton;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * getItemCount is read after the copy, so it measures the new list. With maxCount 9, three
     * images give four items with the add cell last, and nine images give nine items with no add
     * cell.
     */
    public void setImages(List<ImageItem> images) {
        this.images = new ArrayList<>(images);
        if (getItemCount() < maxCount) {
            this.images.add(new ImageItem());
            this.showAddButton = true;
        } else {
            this.showAddButton = false;
        }
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        // When the add cell is present, a new list without the last element is returned; otherwise
        // the internal list itself is returned.
        return showAddButton ? new ArrayList<>(images.subList(0, images.size() - 1)) : images;
    }

    public ImagePickerAdapter(Context context, List<ImageItem> images, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
        inflater = LayoutInflater.from(context);
        // maxCount has to be assigned before this call, because setImages compares the image count
        // against it.
        setImages(images);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(inflater.inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private int position;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
        }

        public void bindPosition(int position) {
            itemView.setOnClickListener(this);
            ImageItem imageItem = images.get(position);

            if (showAddButton && position == getItemCount() - 1) {
                imageView.setImageResource(R.drawable.upload_default_ic);
                // A position of -1 tells the click listener that the add cell was tapped.
                this.position = -1;
            } else {
                // The cast requires the adapter's context to be an Activity.
                ImagePicker.getInstance().getImageLoader().displayImage((Activity) context, imageItem.path, imageView, 0, 0);
                this.position = position;
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position sent is the one saved at bind time, not the holder's current
                // adapter position.
                listener.onItemClick(v, position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
