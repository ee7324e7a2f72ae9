/*
 * Shows a fixed form of eleven tag fields and collects what the user types into them.
 * getItemViewType picks a one-field or two-field row layout for each of the nine rows.
 * onBindViewHolder maps each row to its field indexes, fills the fields from the array given to
 * the constructor, and attaches watchers that copy every edit into the static Stringsaac array.
 * Other code reads the entered values from that static array, not from the adapter's own copy.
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

/**
 * Form for eleven tag fields laid out over nine rows. Rows 0 and 4 each hold two fields, so the
 * field index runs ahead of the row index after them.
 */
public class AACAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Receives every edit, indexed like titleStringv2. It is static, so it is shared by all
     * instances of the adapter and outlives any one of them. A new adapter does not clear it.
     */
    public static String[] Stringsaac = {"","","","","","","","","","",""};
    /**
     * Field labels, used both as the row title and as the edit box hint. Index 0 is "Track No."
     * and index 10 is "Original Artist".
     */
    private String[] titleStringv2 = new String[]{"Track No.","Year","Title","Artist","Album","Genre","BPM","Comments","Composer","Copyright","Original Artist"};
    /**
     * Initial values shown in the fields. It is only read while binding, and edits never go back
     * into it.
     */
    private String[] StringsAAC = {"","","","","","","","","","",""};


    /**
     * A null argument keeps the eleven blanks. Otherwise the array itself is kept, not a copy, and
     * it needs at least eleven entries because binding reads indexes up to 10. Null entries are
     * shown as empty text.
     */
    public AACAdapter(String[] aacstrings){
        super();
        if ( aacstrings  != null)
            StringsAAC = aacstrings ;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the two-field layout (ViewHolderTxt2) and view type 0 the one-field
        // layout (ViewHolderTxt). getItemViewType decides which one each row gets.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType){
            case 0:
                LayoutInflater inflaterTxt2 = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflaterTxt2.inflate(R.layout.layout_shootcasttxt, parent, false);
                viewHolder = new ViewHolderTxt(view);
                break;

            case 1:
                LayoutInflater inflaterTxt = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflaterTxt.inflate(R.layout.layout_shootcast2txt, parent, false);
                viewHolder = new ViewHolderTxt2(view);
                break;


        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Each bind adds watchers for this row's fields, so a holder is not reused for another row.
        holder.setIsRecyclable(false);
        // Row-to-field mapping. Row 0 holds fields 0 and 1, rows 1 to 3 hold field position+1, row
        // 4 holds fields 5 and 6, and rows 5 to 8 hold field position+2. For example, row 3 gives
        // index 4 ("Album"), row 4 gives 5 ("Genre") and 6 ("BPM"), and row 8 gives 10 ("Original
        // Artist"). Each cast must match the view type that getItemViewType returns for the same
        // row.
        switch (position){
            case 0:
                final ViewHolderTxt2 viewHolderTxt2 = (ViewHolderTxt2) holder;

                viewHolderTxt2.textView.setText(titleStringv2[position]);
                viewHolderTxt2.editText.setHint(titleStringv2[position]);
                viewHolderTxt2.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Writes to Stringsaac at the holder's adapter position plus the same
                        // offset used for the label, so the stored index matches titleStringv2.
                        Stringsaac[viewHolderTxt2.getAdapterPosition()]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // The watcher is attached before this setText, so setting the initial value also
                // fires onTextChanged and copies that value into Stringsaac. A field the user
                // never touches still has its value there.
                viewHolderTxt2.editText.setText(StringsAAC[position] != null ? StringsAAC[position]: "");

                viewHolderTxt2.textView2.setText(titleStringv2[position+1]);
                viewHolderTxt2.editText2.setHint(titleStringv2[position+1]);
                viewHolderTxt2.editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Second field of row 0: offset +1, so row 0 writes index 1 ("Year").
                        Stringsaac[viewHolderTxt2.getAdapterPosition() + 1]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderTxt2.editText2.setText(StringsAAC[position+1] != null ? StringsAAC[position+1]: "");

                break;

            case 1:
            case 2:
            case 3:
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
                // Row 1 shows field 2 ("Title"), because the two-field row 0 already used indexes
                // 0 and 1.
                viewHolderTxt.textView.setText(titleStringv2[position+1]);
                viewHolderTxt.editText.setHint(titleStringv2[position+1]);
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Same offset as the label above. For example, row 2 writes index 3.
                        Stringsaac[viewHolderTxt.getAdapterPosition() + 1]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderTxt.editText.setText(StringsAAC[position+1] != null ? StringsAAC[position+1]: "");
                break;


            case 4:
                final ViewHolderTxt2 viewHolderTxt4 = (ViewHolderTxt2) holder;

                // First field of row 4 is index 5. Rows 0 to 3 have used indexes 0 to 4.
                viewHolderTxt4.textView.setText(titleStringv2[position+1]);
                viewHolderTxt4.editText.setHint(titleStringv2[position+1]);
                viewHolderTxt4.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Stringsaac[viewHolderTxt4.getAdapterPosition() + 1]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderTxt4.editText.setText(StringsAAC[position+1] != null ? StringsAAC[position+1]: "");

                viewHolderTxt4.textView2.setText(titleStringv2[position+2]);
                viewHolderTxt4.editText2.setHint(titleStringv2[position+2]);

                viewHolderTxt4.editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Offset +2 here, so row 4 writes index 6 ("BPM").
                        Stringsaac[viewHolderTxt4.getAdapterPosition() + 2]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderTxt4.editText2.setText(StringsAAC[position+2] != null ? StringsAAC[position+2]: "");

                break;


            case 5:
                final ViewHolderTxt viewHolderTxt5 = (ViewHolderTxt) holder;
                // After the second two-field row the offset becomes +2. Row 5 shows index 7
                // ("Comments").
                viewHolderTxt5.textView.setText(titleStringv2[position+2]);
                viewHolderTxt5.editText.setHint(titleStringv2[position+2]);
                viewHolderTxt5.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Stringsaac[viewHolderTxt5.getAdapterPosition() + 2]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Same pattern as rows 1 to 3 but with offset +2. Cases 6, 7 and 8 repeat it for
                // indexes 8, 9 and 10.
                viewHolderTxt5.editText.setText(StringsAAC[position+2] != null ? StringsAAC[position+2]: "");
                break;

            case 6:
                final ViewHolderTxt viewHolderTxt6 = (ViewHolderTxt) holder;
                viewHolderTxt6.textView.setText(titleStringv2[position+2]);
                viewHolderTxt6.editText.setHint(titleStringv2[position+2]);
                viewHolderTxt6.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Stringsaac[viewHolderTxt6.getAdapterPosition() + 2]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderTxt6.editText.setText(StringsAAC[position+2] != null ? StringsAAC[position+2]: "");
                break;


            case 7:
                final ViewHolderTxt viewHolderTxt7 = (ViewHolderTxt) holder;
                viewHolderTxt7.textView.setText(titleStringv2[position+2]);
                viewHolderTxt7.editText.setHint(titleStringv2[position+2]);
                viewHolderTxt7.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Stringsaac[viewHolderTxt7.getAdapterPosition() + 2]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderTxt7.editText.setText(StringsAAC[position+2] != null ? StringsAAC[position+2]: "");
                break;


            case 8:
                final ViewHolderTxt viewHolderTxt8 = (ViewHolderTxt) holder;
                viewHolderTxt8.textView.setText(titleStringv2[position+2]);
                viewHolderTxt8.editText.setHint(titleStringv2[position+2]);
                viewHolderTxt8.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Stringsaac[viewHolderTxt8.getAdapterPosition() + 2]=s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                viewHolderTxt8.editText.setText(StringsAAC[position+2] != null ? StringsAAC[position+2]: "");
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 (two fields) only for rows 0 and 4. Rows 6 to 8 reach the default and get the
        // one-field layout like rows 1 to 3 and 5.
        switch (position){
            case 0:
                return 1;
            case 1:
                 return 0;
            case 2:
                 return 0;
            case 3:
                 return 0;
            case 4:
                 return 1;
            case 5:
                 return 0;

            default:
                return 0;
        }

    }

    /**
     * Rows 0-8 cover all eleven fields.
     */
    @Override
    public int getItemCount() {
        // Nine rows with two of them doubled give 9 + 2 = 11 fields, one for each entry in
        // titleStringv2.
        return 9;
    }


    /**
     * Row holder for the two-field layout: two title views and two edit boxes, filled as a pair by
     * onBindViewHolder.
     */
    class ViewHolderTxt2 extends RecyclerView.ViewHolder {
        TextView textView;
        EditText editText;
        TextView textView2;
        EditText editText2;


        public ViewHolderTxt2(View itemView) {
            super(itemView);

            // The first pair uses the same view ids as the one-field layout; the second pair uses
            // the ids ending in 2.
            textView = (TextView)itemView.findViewById(R.id.txttitle);
            editText = (EditText)itemView.findViewById(R.id.editText);
            textView2 = (TextView)itemView.findViewById(R.id.txttitle2);
            editText2 = (EditText)itemView.findViewById(R.id.editText2);

        }
    }

    /**
     * Row holder for the one-field layout: a title view and a single edit box.
     */
    class ViewHolderTxt extends RecyclerView.ViewHolder {
        TextView textView;
        EditText editText;

        public ViewHolderTxt(View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(R.id.txttitle);
            editText = (EditText)itemView.findViewById(R.id.editText);
        }
    }


}
