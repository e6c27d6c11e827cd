/*
 * Lists gallery media of the one kind chosen by mediaType, mixing section header rows, ad rows
 * marked by a sentinel id, and media rows, with a single placeholder row when the list is empty or
 * null. Video and image rows get MediaStore micro thumbnails on a background AsyncTask.
 * loadThumbnail puts an AsyncDrawable holding a weak link to its task into the ImageView, so a
 * recycled row can cancel a stale load, and a finished task shows its bitmap only if the view
 * still points to it. GIF rows are decoded during binding with a sample size worked out from the
 * item's stored dimensions. removeItem and updateItemPath edit the shared item list in place and
 * notify the affected rows.
 */
package com.briderio.addremovewatermark.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.adapter.base.GalleryBaseAdapter;
import com.briderio.addremovewatermark.model.ExtendedFile;
import com.briderio.addremovewatermark.model.GalleryContentModel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;
import pl.droidsonroids.gif.GifImageView;

public class GalleryAdapter extends GalleryBaseAdapter {

    public interface OnGalleryItemClickListener{
        void onItemClick(GalleryContentModel item);
        void onItemLongClick(GalleryContentModel item);
    }

    /**
     * Formats the modified date in each row's details line, using the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    private OnGalleryItemClickListener listener;
    // 70 = video, 71 = image, 73 = GIF
    int mediaType;

    /**
     * context and items are assigned here and used by every later bind and notify call; mediaType
     * fixes the view type returned for every media row.
     */
    public GalleryAdapter(Context context, ArrayList<GalleryContentModel> items, OnGalleryItemClickListener listener, int mediaType){
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.mediaType = mediaType;
    }
    /**
     * View type for rows whose item carries the ad sentinel id; onCreateViewHolder uses it to pick
     * the native ad layout.
     */
    private int adViewType = 7;


    /**
     * Returns the GIF decoder sample size, or 1 when the item already fits inside the thumbnail
     * box. Example: an 800x600 item in a 100x100 box gives halves of 400 and 300. The loop passes
     * for 1, 2 and 3 (300/3 = 100 still reaches 100) and stops at 4 (300/4 = 75), so it returns 4.
     * Integer division truncates each quotient.
     */
    private int calculateSampleSize(GalleryContentModel item, int thumbnailWidth, int thumbnailHeight) {

        int inSampleSize = 1;
        final int itemHeight = item.Height;
        final int itemWidth = item.Width;

        if (itemHeight > thumbnailHeight || itemWidth > thumbnailWidth) {

            final int halfHeight = itemHeight / 2;
            final int halfWidth = itemWidth / 2;

            // Increase the sample size step by step while both halved dimensions
            // still reach the requested height and width.
            while ((halfHeight / inSampleSize) >= thumbnailHeight
                    && (halfWidth / inSampleSize) >= thumbnailWidth) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }


    /**
     * The placeholder drawable goes into the view before the task starts, so a later bind of the
     * same view can find and judge the running task; the media type travels as the second task
     * parameter.
     */
    private void loadThumbnail(long imageId, ImageView imageView, Context context) {
        if (cancelPotentialWork(imageId, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            final AsyncDrawable asyncDrawable =
                    new AsyncDrawable(context.getResources(), null, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(imageId, (long)mediaType);
        }
    }

    /**
     * Returns false only when the view already has a live task for the same id, so rebinding a row
     * to the same item does not restart its load; a task for a different id is cancelled with
     * interruption allowed.
     */
    private boolean cancelPotentialWork(long imageId, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            if (bitmapWorkerTask.imageId == imageId) {
                // The same work is already in progress
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Yields null when the view is null, when its drawable is no longer an AsyncDrawable (for
     * instance after the loaded bitmap has replaced it), or when the task has been garbage
     * collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Placeholder with an empty bitmap that ties an ImageView to the task loading into it; the
     * weak reference keeps the drawable from holding the task alive.
     */
    class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<>(task);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return taskReference.get();
        }
    }

    static class BitmapWorkerTask extends AsyncTask<Long, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private WeakReference<ContentResolver> resolverReference;
        /**
         * Stays 0 until doInBackground runs, so cancelPotentialWork sees 0 for a task that is
         * queued but not yet started.
         */
        private long imageId = 0;

        BitmapWorkerTask(ImageView imageView){
            imageViewReference = new WeakReference<>(imageView);
            // Only weak references are kept, so a pending task does not hold on to the view or the
            // content resolver after the row goes away.
            resolverReference = new WeakReference<>(imageView.getContext().getContentResolver());
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            imageId = params[0];
            // The second parameter is the media type: 70 asks for a video thumbnail, and every
            // other value asks for an image thumbnail.
            int type = params[1].intValue();

            // A null result means no bitmap, and onPostExecute then leaves the placeholder in
            // place.
            if(resolverReference.get() == null){
                return null;
            }

            // 70 = video
            if(type == 70){
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                return MediaStore.Video.Thumbnails.getThumbnail(resolverReference.get(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            return MediaStore.Images.Thumbnails.getThumbnail(resolverReference.get(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, opts);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped even if loading finished.
            if(isCancelled()){
                bitmap = null;
            }

            if(imageViewReference == null || bitmap == null)
                return;

            final ImageView imageView = imageViewReference.get();
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            // The bitmap is applied only when the view still carries this task, so a recycled row
            // does not show the thumbnail of the item it held before.
            if (this == bitmapWorkerTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Scans from the end and removes only the last entry whose id matches. The range change
     * afterwards rebinds the rows from i onward, so the position tags read by their click
     * listeners match the shifted list.
     */
    public void removeItem(GalleryContentModel item){
        for(int i = items.size() - 1; i >= 0; i--){
            if(items.get(i).GalleryItemId == item.GalleryItemId){
                items.remove(i);
                // The last item's row turns into the placeholder, so the count stays at one.
                if(items.isEmpty())
                    notifyItemChanged(0);
                else
                    notifyItemRemoved(i);
                notifyItemRangeChanged(i, items.size());
                break;
            }
        }
    }

    /**
     * Finds the entry by id, sets its path to the new file's absolute path and its title to the
     * file name without extension, then rebinds that row; if no id matches, nothing changes.
     */
    public void updateItemPath(GalleryContentModel item, String newPath) {
        for(int i = 0; i < items.size(); i++){
            GalleryContentModel model = items.get(i);
            if(model.GalleryItemId != item.GalleryItemId)
                continue;

            ExtendedFile ef = new ExtendedFile(newPath);
            model.ContentPath = ef.getFile().getAbsolutePath();
            model.Title = ef.getFilenameWithoutExtension();
            items.set(i, model);
            notifyItemChanged(i);
            break;
        }
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        SectionViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.txt_section_header);
        }
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, detailsText, durationText;
        ImageView thumbnail;
        GifImageView gifThumbnail;
        View rootView;

        MediaViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(R.id.img_thumbnail);
            gifThumbnail = itemView.findViewById(R.id.img_gif_thumbnail);
            durationText = itemView.findViewById(R.id.txt_duration);
            titleText = itemView.findViewById(R.id.txt_mediaName);
            detailsText = itemView.findViewById(R.id.txt_details);
        }
    }

    private class GalleryEmptyViewHolder extends RecyclerView.ViewHolder {

        GalleryEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still yields one row, so the placeholder view can be shown.
        if(items == null || items.size() == 0)
            return 1;

        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 72 = empty list view
        if(items == null || items.size() == 0)
            return 72;

        // 5 = section header
        if(items.get(position).IsSection)
            return 5;

        // -312 marks the ad item
        if(items.get(position).GalleryItemId == -312L)
            return adViewType;

        // Media rows use the media type value itself (70, 71 or 73) as their view type, and
        // onCreateViewHolder sends any unmatched type to the media row layout.
        return mediaType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 72){
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_gallery_empty_view, parent, false);
            return new GalleryEmptyViewHolder(itemView);
        }

        if(viewType == 5){
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section_header, parent, false);
            return new SectionViewHolder(itemView);
        }

        if(viewType == adViewType){
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.facebook_gallery_native_ad, parent, false);
            return new GalleryBaseAdapter.AdViewHolder(itemView);
        }

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_gallery_list_item, parent, false);
        return new MediaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SectionViewHolder){
            GalleryContentModel item = items.get(position);

            SectionViewHolder uHolder = (SectionViewHolder) holder;
            uHolder.headerText.setText(item.Title);
        } else if(holder instanceof MediaViewHolder) {
            GalleryContentModel item = items.get(position);

            MediaViewHolder uHolder = (MediaViewHolder)holder;
            // Only video rows show a duration. Image and GIF rows hide it with INVISIBLE, which
            // keeps its space in the layout, and GIF rows swap the still thumbnail for the
            // animated view.
            if(mediaType == 70){
                uHolder.durationText.setVisibility(View.VISIBLE);
                uHolder.durationText.setText(item.Duration);
            } else if(mediaType == 71){
                uHolder.durationText.setVisibility(View.INVISIBLE);
            } else if(mediaType == 73){
                uHolder.durationText.setVisibility(View.INVISIBLE);
                uHolder.thumbnail.setVisibility(View.GONE);
                uHolder.gifThumbnail.setVisibility(View.VISIBLE);
            }

            String titleText = item.Title == null ? "" : item.Title;
            // Removes the app package prefix and underscore from titles that carry it.
            titleText = titleText.replace("com.briderio.addremovewatermark_", "");

            uHolder.titleText.setText(titleText);

            // DateModified is treated as seconds and multiplied by 1000 for the millisecond-based
            // Date.
            String details = String.format(context.getString(R.string.gallery_list_item_info_text),
                    item.FileSize, item.Resolution, dateFormat.format(new Date(item.DateModified * 1000)));

            uHolder.detailsText.setText(details);

            if(mediaType == 73){
                int thumbnailWidth = (int)context.getResources().getDimension(R.dimen.gallery_thumbnail_width);
                int thumbnailHeight = (int)context.getResources().getDimension(R.dimen.gallery_thumbnail_height);
                // The GIF is decoded from its file path on the binding thread, subsampled so it is
                // not decoded at full size.
                GifDrawableInit<GifDrawableBuilder> decoder = new GifDrawableBuilder();
                decoder.from(item.ContentPath);
                decoder.sampleSize(calculateSampleSize(item, thumbnailWidth, thumbnailHeight));

                try {
                    uHolder.gifThumbnail.setImageDrawable(decoder.build());
                } catch (IOException e) {
                    // A recycled row must not keep the previous item's GIF.
                    uHolder.gifThumbnail.setImageDrawable(null);
                    e.printStackTrace();
                }

            }else
                loadThumbnail(item.GalleryItemId, uHolder.thumbnail, context);

            // Click handlers read the position from this tag when tapped, which is why removeItem
            // rebinds the following rows.
            uHolder.rootView.setTag(position);
            uHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryContentModel item = items.get((int) v.getTag());
                    if(listener != null)
                        listener.onItemClick(item);
                }
            });

            uHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    GalleryContentModel item = items.get((int) v.getTag());
                    if(listener != null)
                        listener.onItemLongClick(item);

                    // The long press counts as consumed only when a listener exists; otherwise the
                    // view's normal handling continues.
                    return listener != null;
                }
            });

        } else {
            // Placeholder and ad rows are bound by the base class.
            super.onBindViewHolder(holder, position);
        }
    }
}
