/*
 * Builds an editable form of ID3v1 tag fields: eight labelled fields laid out in seven rows, with
 * row 1 carrying two fields side by side. Starting values come from the array passed to the
 * constructor. Each edit is written into the public static StringsV1 at the field's index, so the
 * edited values are read from there. Rows map to fields as follows: row 0 is field 0, row 1 holds
 * fields 1 and 2, and rows 2 to 6 hold fields 3 to 7.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovel.jk.R;

public class ID3V1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by all instances, with one slot per label in titleStringv1. Each watcher writes its
     * field's current text here. Because the watcher is attached before setText, binding a row
     * also copies that row's starting value in.
     */
    public static String[] StringsV1 = {"", "", "", "", "", "", "", ""};
    /**
     * Labels, also used as hints, indexed by field.
     */
    private String[] titleStringv1 = {"File Name", "Track No.", "Year", "Title", "Artist", "Album", "Genre", "Comments"};
    private String[] Stringv1 = {"", "", "", "", "", "", "", ""};

    /**
     * The array is kept by reference, not copied. Binding reads indexes 0 to 7, so it needs at
     * least eight entries. A null argument keeps the all-empty default.
     */
    public ID3V1Adapter(String[] stringv) {
        if (stringv != null) {
            Stringv1 = stringv;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            // Type 0 is one label with one edit field.
            case 0:
                LayoutInflater inflater0 = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view0 = inflater0.inflate(R.layout.layout_shootcasttxt, parent, false);
                viewHolder = new ViewHolderTxt(view0);

                break;
            // Type 1 is two label and field pairs in one row.
            case 1:
                LayoutInflater inflater1 = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater1.inflate(R.layout.layout_shootcast2txt, parent, false);
                viewHolder = new ViewHolderTxt2(view1);

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind adds watchers for this row's fields, so a holder is not reused for another row.
        holder.setIsRecyclable(false);
        // Switching on position gives the same split as getItemViewType, so each cast matches the
        // holder created for that row.
        switch (position) {

            case 0:
                ViewHolderTxt viewHolderE = (ViewHolderTxt) holder;
                // Row 0 maps straight to field 0 (File Name).
                viewHolderE.textView.setText(titleStringv1[viewHolderE.getAdapterPosition()]);
                viewHolderE.editText.setHint(titleStringv1[viewHolderE.getAdapterPosition()]);
                viewHolderE.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The index is read when the text changes, from the holder's current
                        // adapter position.
                        StringsV1[viewHolderE.getAdapterPosition()] = s.toString();

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // A null starting value shows as empty text. This setText fires the watcher above,
                // so StringsV1[0] receives the starting value.
                viewHolderE.editText.setText((Stringv1[viewHolderE.getAdapterPosition()] != null) ? Stringv1[viewHolderE.getAdapterPosition()] : "");
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                ViewHolderTxt viewHolderE7 = (ViewHolderTxt) holder;
                // Shifted by one because row 1 holds two fields: row 2 shows field 3 (Title) and
                // row 6 shows field 7 (Comments).
                viewHolderE7.textView.setText(titleStringv1[viewHolderE7.getAdapterPosition() + 1]);
                viewHolderE7.editText.setHint(titleStringv1[viewHolderE7.getAdapterPosition() + 1]);
                viewHolderE7.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Uses the same plus-one shift as the label, so the edit lands in the slot
                        // of the field shown.
                        StringsV1[viewHolderE7.getAdapterPosition() + 1] = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderE7.editText.setText((Stringv1[viewHolderE7.getAdapterPosition() + 1] != null) ? Stringv1[viewHolderE7.getAdapterPosition() + 1] : "");
                break;
            case 1:
                ViewHolderTxt2 viewHolderE2 = (ViewHolderTxt2) holder;
                // The left half of row 1 is field 1 (Track No.).
                viewHolderE2.textView.setText(titleStringv1[viewHolderE2.getAdapterPosition()]);
                viewHolderE2.editText.setHint(titleStringv1[viewHolderE2.getAdapterPosition()]);
                viewHolderE2.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        StringsV1[viewHolderE2.getAdapterPosition()] = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderE2.editText.setText((Stringv1[viewHolderE2.getAdapterPosition()] != null) ? Stringv1[viewHolderE2.getAdapterPosition()] : "");
                // The right half of row 1 is field 2 (Year).
                viewHolderE2.textView2.setText(titleStringv1[viewHolderE2.getAdapterPosition() + 1]);
                viewHolderE2.editText2.setHint(titleStringv1[viewHolderE2.getAdapterPosition() + 1]);
                viewHolderE2.editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        StringsV1[viewHolderE2.getAdapterPosition() + 1] = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // This setText also fires the second watcher, copying the starting Year value into
                // StringsV1[2].
                viewHolderE2.editText2.setText((Stringv1[viewHolderE2.getAdapterPosition() + 1] != null) ? Stringv1[viewHolderE2.getAdapterPosition() + 1] : "");

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row except position 1 uses type 0.
        int type = 0;

        switch (position) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        // Seven rows for eight fields, since row 1 shows two.
        return 7;
    }

    /**
     * Holder for a single-field row.
     */
    private class ViewHolderTxt extends RecyclerView.ViewHolder {
        TextView textView;
        EditText editText;

        ViewHolderTxt(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txttitle);
            editText = (EditText) itemView.findViewById(R.id.editText);
        }
    }

    /**
     * Holder for the two-field row. The second pair uses its own view ids.
     */
    private class ViewHolderTxt2 extends RecyclerView.ViewHolder {
        TextView textView;
        EditText editText;
        TextView textView2;
        EditText editText2;

        ViewHolderTxt2(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txttitle);
            editText = (EditText) itemView.findViewById(R.id.editText);
            textView2 = (TextView) itemView.findViewById(R.id.txttitle2);
            editText2 = (EditText) itemView.findViewById(R.id.editText2);
        }
    }


}
