/*
 * Shows the bookmarked image copies in a two-column grid, or an empty-state panel whose button
 * returns to the activity's default tab. onViewCreated builds the provider, the views and a
 * Handler, then calls loadBookmarks. loadBookmarks reads the paths on a background thread through
 * DelegatingImagePathProvider, then switches the visible view on the UI thread. The adapter
 * receives the Handler, and any message sent to it triggers another load, as does an OK result for
 * request 100.
 */
package com.sec.android.app.esd.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsungmall.R;

public class WishlistFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LinearLayout noContentLayout;
    private Button actionButton;
    private WishlistAdapter adapter;
    private Handler handler;
    /**
     * Set in onViewCreated; before that, loadBookmarks does nothing.
     */
    private GalleryContract2.ImagePathProvider pathProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wishlist_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pathProvider = new DelegatingImagePathProvider(new GalleryContract2.GalleryObserver() {
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.wishlist_recycler_view);
        noContentLayout = (LinearLayout) view.findViewById(R.id.no_content_layout);

        ImageView imageView = (ImageView) getView().findViewById(R.id.no_content_image);
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.tw_ic_no_bookmarked_pictures));

        TextView textView = (TextView) getView().findViewById(R.id.no_content_heading);
        textView.setText(R.string.no_bookmark_heading);

        textView = (TextView) getView().findViewById(R.id.no_content_desc);
        textView.setText(R.string.no_bookmark_desc);

        actionButton = (Button) getView().findViewById(R.id.no_content_button);
        actionButton.setText(R.string.no_bookmark_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host must be GalleryMainActivity, or the cast throws ClassCastException.
                if (getActivity() != null) {
                    ((GalleryMainActivity) getActivity()).showDefaultTab();
                } else {
                    Log.d("WishlistFragment", "Activity is null");
                }
            }
        });

        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // relayout of its parent.
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);

        // A Handler made without a Looper binds to the current thread, the UI thread here, so
        // handleMessage runs there. Every message reloads, whatever its what value.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                //refresh the UI
                loadBookmarks();
            }
        };

        // The first load runs after all views and the handler exist, since onPostExecute and the
        // adapter use them.
        loadBookmarks();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void loadBookmarks() {
        if (pathProvider == null) {
            return;
        }
        // doInBackground runs the file pruning and database read off the UI thread; onPostExecute
        // applies the result on the UI thread.
        new AsyncTask<Void, Void, String[]>() {

            @Override
            protected String[] doInBackground(Void... params) {
                return pathProvider.getImagePaths();
            }

            @Override
            protected void onPostExecute(String[] filePaths) {
                // null means the folder could not be listed or no bookmarks exist, and both cases
                // show the empty panel.
                if (filePaths == null || filePaths.length <= 0) {
                    recyclerView.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);

                    // The adapter is created once with the handler and reused; later loads only
                    // replace its paths.
                    if (adapter == null) {
                        adapter = new WishlistAdapter(filePaths, handler, WishlistFragment.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.updateImagePaths(filePaths);
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only for an OK result with request code 100, which must match the code the
        // launching call used.
        if(resultCode == Activity.RESULT_OK && requestCode == 100) {
            loadBookmarks();
        }
    }
}
