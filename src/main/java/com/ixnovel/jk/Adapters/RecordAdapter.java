/*
 * Lists recorded files and plays one when its row is tapped, sharing the BASS audio state with
 * AuxEngine and RecordActivity's analyzer. A tap stops and frees recording, frees the previous
 * playback stream, opens the chosen file and plays it, and points the analyzer at it. A sync on
 * the stream's end calls AuxEngine.InitRec and sends the analyzer back to the recording channel.
 * Each row's more button opens a popup whose delete entry asks for confirmation, deletes the file
 * and then drops the row.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovel.jk.Activities.RecordActivity;
import com.ixnovel.jk.Models.RecordTrack;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context context;
    List<RecordTrack> recordTrackList = null;
    public RecordAdapter(Context context,List<RecordTrack> recordTracks){
        this.context = context;
        if(recordTracks != null){
            // The caller's list is kept by reference, not copied, so removeItem also removes the
            // entry from the caller's list.
            this.recordTrackList = recordTracks;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView txtnb,txttitle,txtartist;
        ImageButton btnmore;
        RelativeLayout relativeLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            txtnb = (TextView) itemView.findViewById(R.id.txtnb);
            txttitle = (TextView) itemView.findViewById(R.id.txttitle);
            txtartist = (TextView) itemView.findViewById(R.id.txtartist);
            btnmore = (ImageButton) itemView.findViewById(R.id.more);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.lindetail);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_netradio,parent,false);
        return new ViewHolder(view);

    }

    /**
     * Static, so every RecordAdapter shares one playback stream handle; each tap frees it before a
     * new stream is stored here.
     */
    public static int chan;
    // sync callback for when playback reaches the end of the track
    private static final BASS.SYNCPROC EndSync=new BASS.SYNCPROC() {
        // After playback ends, the analyzer follows the newly started recording channel, unpaused,
        // instead of the finished file stream.
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            // reset the recording
            AuxEngine.InitRec();
            RecordActivity.analyzer.setChan(AuxEngine.RecChan);
            RecordActivity.analyzer.Paused = false;
            RecordActivity.analyzer.Starts();
        }
    };

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        final ViewHolder viewHolder = (ViewHolder)holder;

        if(viewHolder.getAdapterPosition()%2 == 0){
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);
        }else{
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
        }


        // The number comes from the bound position and is 1-based, while the data is read at
        // getAdapterPosition().
        viewHolder.txtnb.setText(String.valueOf(position + 1 ));
        viewHolder.txttitle.setText(recordTrackList.get(viewHolder.getAdapterPosition()).getName());
        // Size is shown in units of 1024 bytes, so a 204800-byte file shows "200KB".
        viewHolder.txtartist.setText(String.valueOf(recordTrackList.get(viewHolder.getAdapterPosition()).getSize()/1024)+"KB");
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // stop the input recording
                if (AuxEngine.Recording) AuxEngine.StopRec();
                // The recording device is freed before playback, and any stream from an earlier
                // tap is freed before chan is replaced.
                BASS.BASS_RecordFree();
                BASS.BASS_StreamFree(chan);
                // get a channel of the file
                chan = BASS.BASS_StreamCreateFile(recordTrackList.get(viewHolder.getAdapterPosition()).getPath(),0,0, BASS.BASS_SAMPLE_FLOAT);
                BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0); // set sync to detect when complete
                // start playing the file
                BASS.BASS_ChannelPlay(chan, false);
                // The analyzer follows this file's stream until EndSync switches it back to the
                // recording channel.
                RecordActivity.analyzer.setChan(chan);

            }
        });

        viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v,viewHolder);
            }
        });



    }

    /**
     * Builds the row's menu from R.menu.popupsrecord. Only menu_delete is handled and returns
     * true; any other item returns false.
     */
    private void showFilterPopup(View v,final ViewHolder viewHolder) {


        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popupsrecord, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                boolean handled = false;

                switch (item.getItemId()){

                    case R.id.menu_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
                        builder.setTitle(recordTrackList.get(viewHolder.getAdapterPosition()).getName());
                        builder.setMessage("Are you sure do you want to delete? This will delete the file from your storage!");
                        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The position is read when delete is confirmed, not when the
                                // popup opened, so it matches the row's place after any earlier
                                // removals.
                                int pos = viewHolder.getAdapterPosition();
                                File file = new File(recordTrackList.get(pos).getPath());
                                // The file is removed from storage first, and then the row is
                                // dropped from the list and the view; a file that stays keeps its row.
                                if (!file.delete()) {
                                    Toast.makeText(context, "Cannot delete file", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                removeItem(pos);
                            }
                        });
                        // A null listener means cancel only closes the dialog and leaves file and
                        // row as they are.
                        builder.setNegativeButton("cancel",null);
                        builder.show();
                        handled = true;
                        break;
                }
                return handled;
            }
        });

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                menu.dismiss();
            }
        });

        popup.show();

    }

    @Override
    public int getItemCount() {
        // A list that was null at construction gives zero rows.
        return recordTrackList != null ? recordTrackList.size() :  0;
    }

    /**
     * Removes the entry from the backing list and calls notifyItemRemoved so the RecyclerView
     * drops that row and shifts the ones below. Returns the removed track. An out-of-range
     * position makes List.remove throw IndexOutOfBoundsException.
     */
    public RecordTrack removeItem(int position){
        final RecordTrack model = recordTrackList.remove(position);
        notifyItemRemoved(position);
        return model;
    }
}
