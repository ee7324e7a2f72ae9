/*
 * Loads the folders cursor through the LoaderManager, groups its file rows by parent directory
 * into FoldersModel entries with per-folder counts, and shows them in a fast-scrolling list. The
 * progress bar is shown when the view is built and hidden once the adapter is set. It may also
 * replace the shared AuxEngine.folders list.
 */
package com.ixnovel.jk.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovel.jk.Adapters.FoldersAdapter;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.Models.FoldersModel;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * The music folders, one row per directory with its file count; a row's box chooses whether the
 * library shows that folder.
 */
public class FoldersFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id within this fragment's LoaderManager; initLoader reuses an existing loader with
     * this id instead of starting a new one.
     */
    public static final int FoldersLoaderId = 5;
    private static TextView txttotal;
    private RecyclerView recyclerView;
    private ContentLoadingProgressBar contentLoadingProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerbase);
        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txttotal = (TextView) view.findViewById(R.id.txttotal);
        contentLoadingProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress);
        contentLoadingProgressBar.show();
        getLoaderManager().initLoader(FoldersLoaderId, null, this);
        return view;
    }

    /**
     * Static, so callers without the fragment can set the total line; it writes to whichever
     * TextView the latest onCreateView stored.
     */
    public static void setTotal(int total) {
        txttotal.setText("Total: " + String.valueOf(total) + " Folders");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return MediaCursorLoader.getInstance(getContext()).loadFolders();
    }

    /**
     * Rows are sorted by path, so the files of one folder come one after another.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<FoldersModel> models = new ArrayList<>();
        String folder = null;
        int count = 0;
        // moveToPosition(-1) rewinds a cursor that may already have been read, so every row is
        // visited. Example: paths /m/a.mp3, /m/b.mp3 and /n/c.mp3 give parents /m/ and /n/,
        // producing the models (m, /m/, 2) and (n, /n/, 1).
        for (data.moveToPosition(-1); data.moveToNext(); ) {
            // Column 1 is read as a file path; File.getName later drops the trailing slash and
            // yields the last directory name.
            String parent = new File(data.getString(1)).getParent() + "/";
            if (!parent.equals(folder)) {
                if (folder != null) models.add(new FoldersModel(new File(folder).getName(), folder, count));
                folder = parent;
                count = 0;
            }
            count++;
        }
        // Adds the last group, which the loop closes only when the parent changes; an empty cursor
        // leaves folder null, so nothing is added.
        if (folder != null) models.add(new FoldersModel(new File(folder).getName(), folder, count));
        // Only grows the shared list: if it already holds at least as many entries as were found,
        // it is kept.
        if (AuxEngine.folders.size() < models.size()) {
            List<String> folders = new ArrayList<>();
            for (FoldersModel model : models) folders.add(model.getFolderName());
            AuxEngine.folders = folders;
        }
        recyclerView.setAdapter(new FoldersAdapter(getContext(), models));
        contentLoadingProgressBar.hide();
    }

    /**
     * Nothing to release, because the adapter was given models copied out of the cursor, not the
     * cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
