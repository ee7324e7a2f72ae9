/*
 * Shows a list of radio entries in a RecyclerView as numbered rows, each with a title and an
 * artist, and passes row taps on to AuxEngine. onCreateViewHolder inflates a row and ViewHolder
 * caches its views. onBindViewHolder fills those views and sets two listeners: a tap on the row
 * body loads that radio, and the more button opens a popup for delete, share, details and edit.
 * Rows are read from the list given to the constructor, but delete and edit change
 * AuxEngine.UrlStrings and then notify the adapter, with both lists indexed by the same adapter
 * position.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixnovel.jk.CursorLoader.media.RadioTrack;
import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

import java.util.List;

public class NetRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Row data. It stays null when the constructor is given null, and getItemCount then reports
     * zero rows.
     */
    private List<RadioTrack> strings = null;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * appear once the adapter is notified.
     */
    public NetRadioAdapter(Context context, List<RadioTrack> strings) {
        this.context = context;
        if (strings != null) {
            this.strings = strings;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        View view = layoutInflater.inflate(R.layout.layout_netradio, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Backgrounds alternate by row parity: rows 0, 2, 4 use the first selector and rows 1, 3,
        // 5 use the second.
        if (viewHolder.getAdapterPosition() % 2 == 0) {
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector);
        } else {
            viewHolder.relativeLayout.setBackgroundResource(R.drawable.card_foreground_selector2);
        }
        // The shown number is one-based, so the row at position 0 reads "1".
        viewHolder.txtnb.setText(String.valueOf(position + 1));
        viewHolder.txttitle.setText(strings.get(viewHolder.getAdapterPosition()).getTitle());
        viewHolder.txtartist.setText(strings.get(viewHolder.getAdapterPosition()).getArtist());

        // Listeners are replaced on each bind. They read getAdapterPosition when clicked rather
        // than the bound position, so after a removal they use the row's current place.
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuxEngine.LoadRadio(viewHolder.getAdapterPosition());
            }
        });
        viewHolder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v, viewHolder);
            }
        });
    }

    /**
     * Builds and shows the row's action menu anchored to the tapped button. Each action looks up
     * its entry by the holder's adapter position at the moment the item is chosen.
     */
    private void showFilterPopup(View v, final ViewHolder viewHolder) {
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popupsradio, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // onMenuItemClick returns true for the four handled ids, marking the click as
                // consumed, and false for any other id.
                boolean isenabled = true;
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        new MaterialDialog.Builder(context)
                                .title("Details")
                                .titleColorRes(R.color.colorAccent)
                                .positiveColorRes(R.color.colorAccent)
                                .negativeColorRes(R.color.colorAccent)
                                .content("Are you sure do you want to delete?")
                                .positiveText("DELETE")
                                .negativeText("CANCEL")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (viewHolder.getAdapterPosition() == AuxEngine.RadioIndex) {

                                        }
                                        // Runs only when DELETE is pressed. The entry is removed
                                        // from AuxEngine.UrlStrings, and then the same position is
                                        // passed to notifyItemRemoved so that RecyclerView drops
                                        // just that row.
                                        AuxEngine.UrlStrings.remove(viewHolder.getAdapterPosition());
                                        notifyItemRemoved(viewHolder.getAdapterPosition());
                                    }
                                }).show();
                        break;
                    case R.id.menu_share:
                        // Shares the entry as plain text, with the artist as the subject and the
                        // title as the body, through a system chooser.
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strings.get(viewHolder.getAdapterPosition()).getArtist());
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, strings.get(viewHolder.getAdapterPosition()).getTitle());
                        context.startActivity(Intent.createChooser(sharingIntent, "Share link"));
                        break;
                    case R.id.menu_infos:
                        StringBuilder stringBuilder = new StringBuilder();
                        // Joins every status string, each followed by a blank line, so ["a", "b"]
                        // becomes "a\n\nb\n\n". A null or empty array shows the fallback message
                        // instead.
                        if (AuxEngine.stringRadioStatus != null && AuxEngine.stringRadioStatus.length > 0) {
                            for (String stringRadioStatus : AuxEngine.stringRadioStatus) {
                                stringBuilder.append(stringRadioStatus).append("\n").append("\n");
                            }
                            new MaterialDialog.Builder(context)
                                    .title("Details")
                                    .titleColorRes(R.color.colorAccent)
                                    .positiveColorRes(R.color.colorAccent)
                                    .negativeColorRes(R.color.colorAccent)
                                    .content(stringBuilder.toString())
                                    .positiveText("OK")
                                    .show();
                        } else {
                            new MaterialDialog.Builder(context)
                                    .title("Details")
                                    .titleColorRes(R.color.colorAccent)
                                    .positiveColorRes(R.color.colorAccent)
                                    .negativeColorRes(R.color.colorAccent)
                                    .content("No informations available")
                                    .positiveText("OK")
                                    .show();
                        }

                        break;
                    case R.id.menu_edit:
                        // The dialog is prefilled with the current title. The entered text becomes
                        // the new title of the UrlStrings entry, and notifyItemChanged then
                        // rebinds the row so it shows the new value.
                        new MaterialDialog.Builder(context)
                                .title("Edit url")
                                .titleColorRes(R.color.colorAccent)
                                .content(strings.get(viewHolder.getAdapterPosition()).getTitle())
                                .inputType(InputType.TYPE_CLASS_TEXT)
                                .input("Enter a valid url", strings.get(viewHolder.getAdapterPosition()).getTitle(), new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        AuxEngine.UrlStrings.get(viewHolder.getAdapterPosition()).setTitle(String.valueOf(input));
                                        notifyItemChanged(viewHolder.getAdapterPosition());
                                    }
                                }).show();

                        break;
                    default:
                        isenabled = false;
                        break;
                }
                return isenabled;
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
        // A null list counts as an empty list.
        return strings != null ? strings.size() : 0;

    }

    /**
     * Looks up the five row views by id once, when the holder is created, so binding does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtnb;
        TextView txttitle;
        TextView txtartist;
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
}
