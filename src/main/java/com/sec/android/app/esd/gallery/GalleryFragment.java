/*
 * Shows the device's photos as a vertical album list beside a three-column grid of the selected
 * album's photos, split into sections by date headers. onViewCreated starts a load and registers a
 * MediaStore observer; the observer only sets contentChanged, and onResume reloads when the flag
 * is set. A load hides both lists and shows a progress bar; when AlbumLoadController reports,
 * showGallery reads the shared static albums list and builds both adapters, or it shows an
 * empty-state panel with a camera button. Tapping an album re-points the photo adapter, and
 * tapping a photo opens PhotoPreviewActivity with request code 200, where an OK result triggers a
 * reload.
 */
package com.sec.android.app.esd.gallery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.samsungmall.R;
import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GalleryFragment extends Fragment {

    private RecyclerView albumRecycler, photoRecycler;
    private SectionedPhotoAdapter photoAdapter = null;
    private GalleryContract.LoadController loader;
    /**
     * Shared by every instance: each finished load replaces it and both adapters read it by
     * position. It is null until the first load reports.
     */
    public static ArrayList<AlbumLoader.Album> albums = null;
    private Context context;
    /**
     * Set by the media observer, and cleared by onPause and by reloadIfChanged before it reloads.
     */
    private boolean contentChanged = false;
    /**
     * Kept so that the same observer can be unregistered when a new view is created and in
     * onDestroy.
     */
    private ContentObserver mediaObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = null;
        context = getActivity();
        // Without storage permission this returns null, so getView() stays null and loadGallery
        // and showGallery return without doing anything.
        if (PermissionUtils.hasStoragePermission(context)) {
            view = inflater.inflate(R.layout.fragment_gallery, null);
            albumRecycler = (RecyclerView) view.findViewById(R.id.grid_view);
            photoRecycler = (RecyclerView) view.findViewById(R.id.gallery_subRecyclerView);

        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d("GalleryFragment", "onViewCreat ed");
        // A load with reload true, so the result is drawn as soon as it arrives.
        loadGallery(true);
        if (mediaObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mediaObserver);
        }
        // The Handler is created on the main thread, so onChange runs there and writes the flag on
        // the same thread that reads it.
        mediaObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d("GalleryFragment", "Gallery content changed");
                contentChanged = true;
            }
        };
        // Registered with descendants true so changes to any single image row also fire;
        // an earlier one is unregistered above, the last one in onDestroy.
        getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Works only while a view exists. On low memory it shows a toast and finishes the host
     * activity instead of loading. Otherwise it hides both lists, shows the progress bar and
     * starts a new AlbumLoadController. When reload is false the albums are still stored, but
     * nothing is redrawn.
     */
    void loadGallery(final boolean reload) {
        if (getView() != null) {
            ActivityManager.MemoryInfo memoryInfo = ShopperDelightUtility.getMemoryInfo((Context) getActivity());
            if (memoryInfo.lowMemory) {
                Log.e(GalleryFragment.class.getName(), "Low memory hence can not fetch and render Gallery data.");
                ShopperDelightUtility.showToast(getString(R.string.low_memory_msg), Toast.LENGTH_SHORT);
                getActivity().finish();
            } else {
                albumRecycler.setVisibility(View.GONE);
                photoRecycler.setVisibility(View.GONE);
                getView().findViewById(R.id.gallery_progressBar).setVisibility(View.VISIBLE);
                // Each call makes a new controller, so overlapping loads each deliver; whichever
                // finishes last leaves its list in albums and redraws last.
                loader = new AlbumLoadController(new GalleryContract.AlbumsLoadedListener() {
                    @Override
                    public void onAlbumsLoaded(ArrayList<AlbumLoader.Album> albums) {

                        if (reload) {
                            // getView() is read when the result arrives; if the view is gone by
                            // then it is null and showGallery returns early.
                            showGallery(getView());
                        }
                    }
                });
                loader.load();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfChanged();
    }

    /**
     * The flag is cleared before reloading, so a change reported while the load runs sets it again
     * rather than being merged into this load.
     */
    public void reloadIfChanged() {
        if (contentChanged) {
            Log.d("Gallery Fragment", " Refresh Gallery data ");
            contentChanged = false;
            loadGallery(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the flag is cleared here, only changes reported between this pause and the next
        // resume trigger a reload.
        contentChanged = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Called from the load callback on the main thread; it replaces the list seen by every
     * GalleryFragment instance.
     */
    public static void setAlbums(ArrayList<AlbumLoader.Album> albums) {
        GalleryFragment.albums = albums;
    }

    /**
     * Chooses between the empty-state panel and the two lists based on the shared albums list. The
     * progress bar is hidden in both branches.
     */
    private void showGallery(View view) {
        if (getView() != null) {
            // Null means no load has reported yet; size zero means the scan found no usable image
            // files.
            if (albums == null || albums.size() == 0) {
                getView().findViewById(R.id.gallery_progressBar).setVisibility(View.GONE);
                getView().findViewById(R.id.no_content_layout).setVisibility(View.VISIBLE);
                ImageView imageView = (ImageView) getView().findViewById(R.id.no_content_image);
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tw_ic_no_pictures));
                TextView headingText = (TextView) getView().findViewById(R.id.no_content_heading);
                headingText.setText(R.string.no_picture_heading);
                TextView descText = (TextView) getView().findViewById(R.id.no_content_desc);
                descText.setText(R.string.no_picture_desc);
                Button button = (Button) getView().findViewById(R.id.no_content_button);
                button.setText(R.string.no_picture_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the camera and finishes the host activity, so this screen closes
                        // behind it.
                        ShopperDelightUtility.openCamera(getActivity());
                        getActivity().finish();
                    }
                });
            } else {
                getView().findViewById(R.id.no_content_layout).setVisibility(View.GONE);
                albumRecycler.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                albumRecycler.setLayoutManager(layoutManager);
                photoRecycler.setVisibility(View.VISIBLE);
                // Three-column grid; the span lookup below lets header rows fill a whole row.
                final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                photoRecycler.setLayoutManager(gridLayoutManager);
                // The album adapter only shows images when it is bound during layout, which comes
                // after the photo adapter below has set up the image loader.
                albumRecycler.setAdapter(new GalleryFragment.AlbumAdapter());
                // The photo grid starts on album 0, which matches AlbumAdapter's initial
                // selectedIndex of 0.
                photoAdapter = new SectionedPhotoAdapter(0);
                photoRecycler.setAdapter(photoAdapter);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Headers span all 3 columns and photos span 1, so each date section
                        // starts on a new row; for example, a header, 4 photos, a header and 2
                        // photos lay out as [H], [p p p], [p], [H], [p p].
                        if (photoAdapter.items != null && photoAdapter.items.size() > 0) {
                            switch (photoAdapter.getItemViewType(position)) {
                                case SectionedPhotoAdapter.DATE_TYPE:
                                    return ((AlbumLoader.PhotoItem) photoAdapter.items.get(position)).header ? 3 : 1;
                                case SectionedPhotoAdapter.PHOTO_TYPE:
                                default:
                                    return 1;
                            }
                        } else
                            return 1;
                    }
                });
                getView().findViewById(R.id.gallery_progressBar).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the shared albums list to the vertical album list and tracks one selected row;
     * changing the selection re-points photoAdapter to the tapped album.
     */
    class AlbumAdapter extends RecyclerView.Adapter {

        /**
         * Position of the highlighted album; it starts at 0, the same album the photo grid first
         * shows.
         */
        private int selectedIndex;
        private ImageLoader imageLoader;
        private DisplayImageOptions displayOptions;
        private Context context;

        public AlbumAdapter() {
            imageLoader = ImageLoader.getInstance();
            context = getActivity();
            GalleryFileUtility fileUtility = new GalleryFileUtility();
            displayOptions = fileUtility.createImageLoaderOptions();

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAlbum((AlbumHolder) holder, position);
        }


        public GalleryFragment.AlbumHolder createHolder(final ViewGroup parent, int type) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.photo_picker_album_layout,
                    parent, false);
            return new GalleryFragment.AlbumHolder(view);
        }

        public void bindAlbum(GalleryFragment.AlbumHolder holder, final int position) {

            // Rows are rebound on every notify, so the selected state is recomputed from
            // selectedIndex and not kept in the holder.
            holder.selectionFrame.setSelected(selectedIndex == position);

            // Display Album Details.
            AlbumLoader.Album album = albums.get(position);
            if (album.cover != null && album.cover.path != null)
                imageLoader.displayImage("file://" + album.cover.path, holder.thumbnail, displayOptions);
            holder.name.setText(album.name);

            // Only a bucket named exactly "Camera" shows the camera icon; the comparison is
            // case-sensitive.
            if (album.name.equals("Camera"))
                holder.cameraIcon.setVisibility(View.VISIBLE);
            else
                holder.cameraIcon.setVisibility(View.GONE);

            // The count is the album's own photos list; date headers live only in the photo
            // adapter's separate sectioned list, so they are not counted.
            holder.count.setText(album.photos.size() + "");
            holder.selectionFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraws the old row, moves the selection, redraws the new row, then regroups
                    // the grid for the tapped album; the full notify is needed because setFolder
                    // replaces the whole item list.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = position;
                    notifyItemChanged(selectedIndex);
                    photoAdapter.setFolder(position);
                    photoAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return albums != null ? albums.size() : 0;
        }
    }

    /**
     * Shows one album's photos as a flat list of date headers, each followed by the photos that
     * share that date text, in the scanner's newest-first order.
     */
    class SectionedPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private DisplayImageOptions displayOptions;
        private Context context;
        /**
         * Index of the shown album within albums; it is passed to the preview screen.
         */
        private int folderId;

        /**
         * Holds the sectioned list built by groupByDate, not the album's own photos list.
         */
        private ArrayList<AlbumLoader.PhotoItem> items = null;

        /**
         * Requires albums to hold an entry at position; showGallery builds this adapter only when
         * albums is non-empty.
         */
        public SectionedPhotoAdapter(int position) {
            folderId = position;
            items = albums.get(position).photos;
            groupByDate();

            // Configures the shared ImageLoader with a weak-reference memory cache capped at 20%
            // of memory, one cached size per image and 480 by 320 disk-cache images; this runs
            // each time an adapter is built.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache()).memoryCacheSizePercentage(20).denyCacheImageMultipleSizesInMemory().diskCacheExtraOptions(480, 320, null).build();
            ImageLoader.getInstance().init(config);

            this.context = getActivity();
            GalleryFileUtility fileUtility = new GalleryFileUtility();
            displayOptions = fileUtility.createImageLoaderOptions();
        }

        /**
         * Switches to another album and regroups it; the caller must notify the adapter
         * afterwards.
         */
        public void setFolder(int position) {
            folderId = position;
            items = albums.get(position).photos;
            groupByDate();
        }

        /**
         * View-type values; getItemViewType derives them from each item's header flag.
         */
        static final int DATE_TYPE = 1;
        static final int PHOTO_TYPE = 0;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view;
            RecyclerView.ViewHolder vh;
            // Any type other than PHOTO_TYPE gets the date-header layout.
            if (viewType == PHOTO_TYPE) {
                view = inflater.inflate(R.layout.photo_picker_album_layout_child, parent, false);
                vh = new PhotoHolder(view);
            } else {
                view = inflater.inflate(R.layout.gallery_date_layout, parent, false);
                vh = new DateHolder(view);
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AlbumLoader.PhotoItem item = items.get(position);
            int viewType = getItemViewType(position);
            switch (viewType) {
                case PHOTO_TYPE:
                    PhotoHolder ph = (PhotoHolder) holder;
                    String path = item.path;
                    // A null or empty path skips the image load.
                    if (path != null && !path.equals("")) {
                        ImageLoader.getInstance().displayImage("file://" + path, ph.photoImage,
                                displayOptions);
                    }
                    ph.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(GalleryFragment.this.getActivity(),
                                    PhotoPreviewActivity.class);
                            Bundle b = new Bundle();
                            // The preview gets the album index and the photo's index in the
                            // album's photos list, not its adapter position, which counts headers;
                            // with 3 photos in the first section, the photo at adapter position 5
                            // carries Key_ID 3.
                            b.putInt("Key_FolderID", folderId);
                            b.putInt("Key_ID", item.position);

                            intent.putExtras(b);
                            // Request code 200 is matched in onActivityResult, which reloads on
                            // RESULT_OK.
                            startActivityForResult(intent, 200);
                        }
                    });
                    break;
                case DATE_TYPE:
                    DateHolder dh = (DateHolder) holder;
                    dh.dateText.setText(item.dateText);
                    break;
            }


        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).header ? DATE_TYPE : PHOTO_TYPE;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }


        public class PhotoHolder extends RecyclerView.ViewHolder {

            public ImageView photoImage;

            public PhotoHolder(View itemView) {
                super(itemView);

                photoImage = (ImageView) itemView.findViewById(R.id.media_photo_image);
            }
        }

        public class DateHolder extends RecyclerView.ViewHolder {

            public TextView dateText;

            public DateHolder(View itemView) {
                super(itemView);

                dateText = (TextView) itemView.findViewById(R.id.gallery_item_dateTv);
            }
        }

        /**
         * Builds the sectioned list in two passes over items. The first pass records each photo's
         * index and makes an empty bucket for each distinct dateText, in first-seen order; the
         * second appends each photo to its bucket. Each bucket is then emitted as a header
         * followed by its photos: dates A, A, B, A give [header A, p0, p1, p3, header B, p2].
         * items must hold the album's raw photos on entry, as both callers set it first; run on an
         * already sectioned list, it would group the headers again.
         */
        private void groupByDate() {
            ArrayList<AlbumLoader.PhotoItem> sectionedList = new ArrayList<AlbumLoader.PhotoItem>();
            Map<String, ArrayList<AlbumLoader.PhotoItem>> mappedItem = new LinkedHashMap
                    <String, ArrayList<AlbumLoader.PhotoItem>>();


            for (int i = 0; i < items.size(); i++) {
                AlbumLoader.PhotoItem photoItem = items.get(i);
                // Positions index the album's own photos list, so they are set before any header
                // is inserted.
                photoItem.setPosition(i);
                // A repeated date replaces an empty list with another empty one, which loses
                // nothing, and LinkedHashMap keeps the key in its first-insertion slot.
                mappedItem.put(photoItem.dateText, new ArrayList<AlbumLoader.PhotoItem>());
            }


            for (int i = 0; i < items.size(); i++) {
                AlbumLoader.PhotoItem photoItem = items.get(i);
                if (mappedItem.containsKey(photoItem.dateText)) {
                    ArrayList<AlbumLoader.PhotoItem> albumItems = mappedItem.get(photoItem.dateText);
                    albumItems.add(photoItem);
                }

            }

            // Iterating to add Date Header to each Date Section of Gallery
            for (Map.Entry<String, ArrayList<AlbumLoader.PhotoItem>> entry : mappedItem.entrySet()) {
                String dateText = entry.getKey();
                ArrayList<AlbumLoader.PhotoItem> photoItems = entry.getValue();

                AlbumLoader.PhotoItem dateHeaderItem = new AlbumLoader.PhotoItem(dateText);
                dateHeaderItem.setHeader(true);
                sectionedList.add(dateHeaderItem);
                sectionedList.addAll(photoItems);
            }

            // items now points to a new list; the album's photos list keeps its scanner order.
            items = sectionedList;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preview screen triggers a reload.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            loadGallery(true);
        }
    }

    /**
     * Looks up the album row's views once, when the row is created.
     */
    class AlbumHolder extends RecyclerView.ViewHolder {

        public TextView name, count;
        public ImageView thumbnail, cameraIcon;

        public FrameLayout selectionFrame;

        public AlbumHolder(final View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.album_name);
            count = (TextView) view.findViewById(R.id.album_count);
            thumbnail = (ImageView) view.findViewById(R.id.media_photo_image);
            cameraIcon = (ImageView) view.findViewById(R.id.media_folder_icon);
            selectionFrame = (FrameLayout) view.findViewById(R.id.photo_picker_image_holder);
        }
    }

    @Override
    public void onDestroy() {
        Log.i("GalleryFragment", "onDestroy");
        Context context = getContext();
        // Skips unregistering when there is no context, or when no observer was made because no
        // view was ever created.
        if (context != null && mediaObserver != null) {
            context.getContentResolver().unregisterContentObserver(mediaObserver);
        }
        super.onDestroy();
    }
}
