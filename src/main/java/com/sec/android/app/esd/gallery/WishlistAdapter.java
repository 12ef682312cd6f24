package com.sec.android.app.esd.gallery;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsungmall.R;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.utils.ImageLoaderHelper;

/**
 * The bookmarked pictures of the Bookmarks tab. A tap searches with the picture (request 100); a
 * long press offers to remove the bookmark, and the handler is then told to reload the list.
 */
public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.BookmarkHolder> {

    /**
     * Replaced as a whole by updateImagePaths. It may be null, and getItemCount then reports an
     * empty list.
     */
    private String[] imagePaths;
    private final Handler handler;
    private final WishlistFragment fragment;
    private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public WishlistAdapter(String[] imagePaths, Handler handler, WishlistFragment fragment) {
        this.imagePaths = imagePaths;
        this.handler = handler;
        this.fragment = fragment;
        displayOptions = new GalleryFileUtility().createImageLoaderOptions();
        // The loader configuration is applied once, before any onBindViewHolder asks for the
        // loader.
        ImageLoaderHelper.getInstance(fragment.getActivity().getApplicationContext()).applyLoaderConfig();
    }

    public void updateImagePaths(String[] imagePaths) {
        this.imagePaths = imagePaths;
        // Nothing says which paths changed, so every cell is rebound.
        notifyDataSetChanged();
    }

    @Override
    public BookmarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookmarkHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_picker_album_layout_child, parent, false));
    }

    @Override
    public void onBindViewHolder(BookmarkHolder holder, int position) {
        // The final copy is what both listeners capture. Each bind replaces both listeners, so a
        // recycled holder always acts on the path it currently shows.
        final String path = imagePaths[position];
        ImageLoaderHelper.getInstance(fragment.getActivity().getApplicationContext()).getImageLoader()
                .displayImage("file://" + path, holder.image, displayOptions);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture is bookmarked already, so the results screen does not offer it again.
                Intent intent = new Intent(fragment.getActivity(), SearchResultsActivity.class);
                intent.putExtra("esd.intent.action.LAUNCHED_FROM", "GALLERY");
                intent.putExtra("ESD_SEARCH", path);
                intent.putExtra("isToShowBookmarkDialog", true);
                // Starting from the fragment rather than the activity sends the request-100 result
                // to the fragment's onActivityResult.
                fragment.startActivityForResult(intent, 100);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new DialogHelper(fragment.getActivity()).showConfirmDialog(
                        fragment.getString(R.string.remove_bookmark_title),
                        fragment.getString(R.string.remove_bookmark_desc), "CANCEL", "REMOVE",
                        new DialogHelper.AlertDialogListener() {
                            @Override
                            public void calledOnAlertDialogResponse(Message message) {
                                // Only a BUTTON_POSITIVE response deletes anything. Any other
                                // response leaves the file and bookmark as they are.
                                if (message.what == android.content.DialogInterface.BUTTON_POSITIVE) {
                                    new GalleryFileUtility().deleteFileAndBookmark(path);
                                    // The delete finishes on this thread before the message is
                                    // sent, so the reload it triggers no longer finds this path.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        });
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths != null ? imagePaths.length : 0;
    }

    static class BookmarkHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        BookmarkHolder(View itemView) {
            super(itemView);
            // The cell reuses the album child layout, and only its image view is bound.
            image = (ImageView) itemView.findViewById(R.id.media_photo_image);
        }
    }
}
