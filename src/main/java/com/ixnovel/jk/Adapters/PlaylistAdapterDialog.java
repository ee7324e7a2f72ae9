/*
 * Lists playlists in a dialog and, when a row is tapped, adds one fixed track to that playlist.
 * The constructor copies the list, keeps the track and reports the row count to PlaylistFragment
 * through a static setter. Binding fills each row with its number, name and track count. A tap
 * asks MediaCursorLoader to add the track, restarts the shared playlist loader in AuxEngine so it
 * reloads, and shows a toast with the outcome.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.CursorLoader.media.Track;
import com.ixnovel.jk.Fragments.PlaylistFragment;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapterDialog extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private List<Playlist> playlists = null;
    private Track mTrack;
    public PlaylistAdapterDialog(Context c,List<Playlist> list,Track track){
        context = c;
        if(list != null){
            // The rows come from a new ArrayList, so later adds or removes on the caller's list do
            // not change them. mTrack is kept only with a non-null list; with a null list there
            // are no rows, so it is never read.
            playlists = new ArrayList<>(list);
            mTrack = track;
        }
        // Runs even for a null list, which reports 0.
        sendTotal();
    }

    private void sendTotal(){

        PlaylistFragment.setTotal(playlists != null ? playlists.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView textnb,texttitle,txtsub;
        ImageButton btnmore;
        RelativeLayout relativeLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            textnb = (TextView) itemView.findViewById(R.id.txtnb);
            texttitle = (TextView) itemView.findViewById(R.id.txttitle);
            txtsub = (TextView) itemView.findViewById(R.id.txtartist);
            btnmore = (ImageButton) itemView.findViewById(R.id.more);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.lindetail);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_playlist_dialog,parent,false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder)holder;

        // Rows alternate backgrounds: positions 0, 2 and 4 use card_foreground_selector, and 1, 3
        // and 5 use card_foreground_selector2.
        if(viewHolder.getAdapterPosition()%2 == 0){
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);
        }else{
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
        }


        // Shown numbers are 1-based, so position 0 shows "1".
        viewHolder.textnb.setText(String.valueOf(viewHolder.getAdapterPosition()+1));
        viewHolder.texttitle.setText(playlists.get(viewHolder.getAdapterPosition()).getName());
        // A playlist whose getNb() is 12 shows "12 tracks".
        viewHolder.txtsub.setText(String.valueOf(playlists.get(viewHolder.getAdapterPosition()).getNb())+" tracks");

        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at click time, so the track goes to the playlist the row
                // holds now, not the one it held when bound.
                boolean added = MediaCursorLoader.getInstance(context).addTrackToPlaylist(playlists.get(viewHolder.getAdapterPosition()),mTrack);
                // The loader is reset and started again whether or not the add succeeded, so its
                // playlist data, counts included, is reloaded.
                AuxEngine.cursorLoaderPlaylist.reset();
                AuxEngine.cursorLoaderPlaylist.startLoading();
                if(added){
                    Toast.makeText(context,mTrack.getTitle() + " is added to " + playlists.get(viewHolder.getAdapterPosition()).getName(),Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(context,"Cannot add " + mTrack.getTitle() + " to playlist",Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }
}
