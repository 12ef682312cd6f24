/*
 * Resolves one file path at start and drives every action from it. The image is shown from that
 * path, the search launch passes it on, and the bookmark and delete calls on GalleryFileUtility
 * all take the same path. Bookmark state is never cached: showBookmarkState asks the utility again
 * after each change and after a search returns, so the label follows what is stored.
 */
package com.sec.android.app.esd.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.searchresultspage.SearchResultsActivity;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ImageSaver;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

/**
 * One photo of the gallery, picked by "Key_FolderID" (index into GalleryFragment.albums) and
 * "Key_ID" (index into that album's photos). It can be searched, bookmarked or unbookmarked, and
 * a picture this app took can be deleted. RESULT_OK tells the gallery to reload.
 */
public class PhotoPreviewActivity extends AppCompatActivity {

    private static final int SEARCH_REQUEST = 1;
    /**
     * One utility for the whole screen; every bookmark and file call here passes null and false as
     * its extra arguments.
     */
    private final GalleryFileUtility fileUtility = new GalleryFileUtility();
    private String path;
    private TextView bookmarkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        int folderId = getIntent().getIntExtra("Key_FolderID", 0);
        int photoId = getIntent().getIntExtra("Key_ID", 0);
        // Both indexes default to 0 and are used unchecked, so GalleryFragment.albums must still
        // hold the album and photo the gallery chose. An out-of-range index throws here.
        path = GalleryFragment.albums.get(folderId).photos.get(photoId).path;

        ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
        ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader()
                .displayImage("file://" + path, (ImageView) findViewById(R.id.preview_photo), fileUtility.createImageLoaderOptions());

        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.preview_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so without a connection only a toast shows and no
                // search starts.
                if (!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(PhotoPreviewActivity.this, SearchResultsActivity.class);
                intent.putExtra("esd.intent.action.LAUNCHED_FROM", "GALLERY");
                intent.putExtra("ESD_SEARCH", path);
                intent.putExtra("gallery_src_file", path);
                // Passes whether the picture was already bookmarked at launch time.
                intent.putExtra("isToShowBookmarkDialog", fileUtility.isBookmarkedImage(path, null, false));
                // Started for a result so onActivityResult can refresh the label when the search
                // screen bookmarks the picture.
                startActivityForResult(intent, SEARCH_REQUEST);
            }
        });
        bookmarkButton = (TextView) findViewById(R.id.preview_bookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is not checked for success. Adding shows its toast only when the copy
                // into the ESD folder succeeds.
                if (fileUtility.isBookmarkedImage(path, null, false)) {
                    fileUtility.removeBookmark(path, null, false);
                    ShopperDelightUtility.showToast(getString(R.string.bookmark_removed), Toast.LENGTH_SHORT);
                } else if (fileUtility.copyFileToEsdFolderTimestamped(path)) {
                    ShopperDelightUtility.showToast(getString(R.string.image_added_to_bookmarks), Toast.LENGTH_SHORT);
                }
                // Runs on both paths, including a failed copy, so the label shows the stored
                // state, not the intended one.
                showBookmarkState();
            }
        });
        showBookmarkState();

        // Only pictures this app took may be deleted from here.
        View deleteButton = findViewById(R.id.preview_delete);
        deleteButton.setVisibility(GalleryFileUtility.isInAppPicturesFolder(path) ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark goes first, so no bookmark is left pointing at a deleted file.
                fileUtility.removeBookmark(path, null, false);
                if (fileUtility.deleteFile(path)) {
                    // Scans the path again so the media store forgets the picture.
                    new ImageSaver(getApplicationContext(), path, "image/jpg");
                }
                // RESULT_OK and finish happen even when deleteFile fails, so the gallery reloads
                // either way.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showBookmarkState() {
        bookmarkButton.setText(fileUtility.isBookmarkedImage(path, null, false)
                ? R.string.remove_bookmark : R.string.add_bookmark);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The results screen answers RESULT_OK when it bookmarked the picture.
        if (requestCode == SEARCH_REQUEST && resultCode == RESULT_OK) {
            showBookmarkState();
            // Passes RESULT_OK up, so the gallery also reloads after a bookmark made from search.
            setResult(RESULT_OK);
        }
    }
}
