/*
 * Shows the list of playlists as RecyclerView rows, each with its number, name and track count,
 * mixed with ad rows. An entry counts as an ad when its TrackItem.type equals AD_TYPE.
 * getItemViewType returns each entry's type, and that type chooses between the AdMob layout with
 * ViewHolderAds and the playlist layout with ViewHolder. Tapping a playlist that has tracks stores
 * its position in PlaylistFragment.pos, posts the playlist as a sticky A2AEvents and starts
 * PlaylistActivity. The overflow menu deletes a playlist after a confirmation dialog. animateTo
 * reconciles the list with a new one, and the constructor and animateTo report the count to
 * PlaylistFragment.setTotal.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.Activities.PlaylistActivity;
import com.ixnovel.jk.CursorLoader.MediaCursorLoader;
import com.ixnovel.jk.CursorLoader.media.Playlist;
import com.ixnovel.jk.EventsBus.A2AEvents;
import com.ixnovel.jk.Fragments.PlaylistFragment;
import com.ixnovel.jk.Models.TrackItem;
import com.ixnovel.jk.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Spacing for ad entries: addItem adds an ad entry alongside any item inserted at position 0,
     * 4, 8 and so on.
     */
    private static final int LIST_AD_DELTA = 4;
    /**
     * Mixed list of playlist and ad entries in display order; each entry's type field decides how
     * it is drawn.
     */
    private List<TrackItem> playlists = new ArrayList<>();
    /**
     * AD_TYPE is the type value that marks an ad entry; any other type is drawn as a playlist row.
     */
    int AD_TYPE = 0;
    int CONTENT_TYPE = 1;
    private Context context;


    public PlaylistAdapter(Context c, List<TrackItem> t) {

        this.context = c;
        if (t != null) {
            this.playlists = new ArrayList<>(t);
        }

        sendTotal();
    }

    private void sendTotal() {
        PlaylistFragment.setTotal((playlists != null) ? playlists.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // viewType comes from getItemViewType, which returns the entry's own type field.
        if (viewType == AD_TYPE) {
            view = inflater.inflate(R.layout.list_item_admob, parent, false);
            holder = new ViewHolderAds(view);
        } else {
            view = inflater.inflate(R.layout.layout_netradio, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;

    }

    @Override
    public int getItemViewType(int position) {
        return playlists.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TrackItem currentTrackItem = playlists.get(position);
        // Ad rows build a new AdRequest and call loadAd on every bind, including when a recycled
        // holder is bound again.
        if (currentTrackItem.type == AD_TYPE) {
            final ViewHolderAds viewHolder = (ViewHolderAds) holder;
            AdRequest adRequest = new AdRequest.Builder().build();
            viewHolder.mAdView.loadAd(adRequest);
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Striping and numbering use the adapter position, and that position counts ad entries
            // too. With an ad at position 0, the first playlist after it reads "2".
            if (viewHolder.getAdapterPosition() % 2 == 0) {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);

            } else {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
            }
            viewHolder.textnb.setText(String.valueOf(viewHolder.getAdapterPosition() + 1));
            viewHolder.texttitle.setText(playlists.get(viewHolder.getAdapterPosition()).playlist.getName());
            // Shows the playlist's getNb count followed by " tracks", so 5 shows as "5 tracks".
            viewHolder.txtsub.setText(String.valueOf(playlists.get(viewHolder.getAdapterPosition()).playlist.getNb())+" tracks");

            viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on playlists whose count is zero are ignored.
                    if (playlists.get(viewHolder.getAdapterPosition()).playlist.getNb() > 0) {

                        // The position is stored in PlaylistFragment.pos before the event is
                        // posted and the activity starts.
                        PlaylistFragment.pos = viewHolder.getAdapterPosition();
                        // The event is posted sticky, so EventBus keeps it and still delivers it
                        // to subscribers that register after this call.
                        EventBus.getDefault().postSticky(new A2AEvents(playlists.get(viewHolder.getAdapterPosition()).playlist));
                        Intent intent = new Intent(context, PlaylistActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
            viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    //inflating menu from xml resource
                    PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.popup_playlist, popup.getMenu());
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_playlist_delete:


                                    // The name is read before the dialog opens, so the success
                                    // toast can still use it after removeItem has dropped the
                                    // entry.
                                    final String playlistname = playlists.get(viewHolder.getAdapterPosition()).playlist.getName();


                                    new MaterialDialog.Builder(context)
                                            .title(playlistname)
                                            .content("Are you sure do you want to delete?")

                                            .negativeText("cancel")
                                            .positiveText("delete")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // The playlist to delete is looked up again through
                                                    // getAdapterPosition at confirmation time, and it is
                                                    // deleted by its id.
                                                    boolean deleted = MediaCursorLoader.getInstance(context).deletePlaylist(playlists.get(viewHolder.getAdapterPosition()).playlist.getId());

                                                    if (deleted) {
                                                        Toast.makeText(context, playlistname + " deleted", Toast.LENGTH_LONG).show();
                                                        // On success the entry leaves through removeItem so
                                                        // RecyclerView animates its removal.
                                                        removeItem(viewHolder.getAdapterPosition());
                                                    } else {
                                                        Toast.makeText(context, "Cannot delete playlist", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }).show();


                                    // Returning true consumes the menu click; deletion waits for
                                    // the dialog's positive button.
                                    return true;


                                default:
                            }
                            return false;
                        }
                    });
                    //displaying the popup
                    popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            menu.dismiss();
                        }
                    });
                    popup.show();
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return (playlists != null) ? playlists.size() : 0;
    }


    /**
     * Same three-pass reconciliation as the track list, but each addition can also bring an ad
     * entry. For example, starting empty with new [P,Q]: P goes in at 0 together with an ad,
     * giving [P,ad]; Q goes in at 1 with no ad, giving [P,Q,ad]; the move pass then finds Q at 1
     * and P at 0 and changes nothing.
     */
    public void animateTo(List<TrackItem> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);

        sendTotal();
    }

    private void applyAndAnimateRemovals(List<TrackItem> newModels) {
        // Walks backwards so removals do not shift the indexes still to be visited. Ad entries are
        // compared with equals like any other entry.
        for (int i = playlists.size() - 1; i >= 0; i--) {
            final TrackItem model = playlists.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<TrackItem> newModels) {
        // Entries are matched with contains. Each missing one is inserted at its index in the new
        // list, and addItem may add an ad entry beside it.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final TrackItem model = newModels.get(i);
            if (!playlists.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<TrackItem> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final TrackItem model = newModels.get(toPosition);
            // The index is looked up again at each step, since earlier moves and ad insertions
            // have shifted entries.
            final int fromPosition = playlists.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public TrackItem removeItem(int position) {
        final TrackItem model = playlists.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    private void addItem(int position, TrackItem model) {
        // The ad entry is inserted first, and the model then goes into the same index, pushing the
        // ad one slot down. At position 4 the model ends at 4 and the ad at 5; at position 5 only
        // the model is added.
        if (position % LIST_AD_DELTA == 0) {
            TrackItem item = new TrackItem(AD_TYPE,  new Playlist(0, 0L, "", 0l, 0l));

            playlists.add(position, item);
            notifyItemInserted(position);
        }
        playlists.add(position, model);
        notifyItemInserted(position);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Takes the entry out of fromPosition and reinserts it at toPosition, then reports a
        // single move to RecyclerView.
        final TrackItem model = playlists.remove(fromPosition);
        playlists.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Holds the AdView from list_item_admob; onBindViewHolder loads an ad into it on each bind.
     */
    private class ViewHolderAds extends RecyclerView.ViewHolder {
        AdView mAdView;

        ViewHolderAds(View itemView) {
            super(itemView);
            mAdView = (AdView) itemView.findViewById(R.id.adView);
        }
    }

    /**
     * Caches a playlist row's views. txtsub is the view with id R.id.txtartist, which here shows
     * the track count.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView textnb;
        TextView texttitle;
        TextView txtsub;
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
}
