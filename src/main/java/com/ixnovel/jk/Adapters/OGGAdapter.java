/*
 * Builds a fixed form of labelled text fields in a RecyclerView and keeps what the user types in
 * the public static array Stringsogg, indexed by field. getItemViewType picks a two-field layout
 * for rows 0 and 4 and a one-field layout for every other row, and onCreateViewHolder inflates the
 * matching holder. onBindViewHolder maps each row to its field indices, sets the label and hint
 * from titleStringv2, adds a watcher and loads the starting text from StringsOGG. Here StringsOGG
 * is only read and Stringsogg is only written, so initial values come in through the constructor
 * and results are read from the static array, which all instances share.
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
 * Editor for eleven tag fields spread across nine fixed rows. Rows 0 and 4 hold two fields each,
 * and rows 1–3 and 5–8 hold one each.
 */
public class OGGAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds one slot per field, in titleStringv2 order. Because the array is static and a slot
     * changes only when its field's watcher fires, a slot keeps its earlier value until that field
     * is bound or edited.
     */
    public static String[] Stringsogg = {"", "", "", "", "", "", "", "", "", "", "",};
    /**
     * Field labels, also used as hints. An index here is the same field index used in both value
     * arrays; for example, index 7 is "Comments".
     */
    private String[] titleStringv2 = {"Track No.", "Year", "Title", "Artist", "Album", "Genre", "BPM", "Comments", "Composer", "Copyright", "Original Artist"};
    /**
     * Starting values for the fields. By default there are eleven empty strings, and a null entry
     * is shown as an empty field.
     */
    private String[] StringsOGG = {"", "", "", "", "", "", "", "", "", "", "",};

    /**
     * A non-null argument replaces the defaults by reference. It needs at least eleven entries,
     * because binding reads up to index 10 (row 8 plus its offset of 2).
     */
    public OGGAdapter(String[] StringsV2) {
        if (StringsV2 != null) {
            StringsOGG = StringsV2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // View type 1 creates the two-field holder and type 0 the one-field holder;
        // getItemViewType returns only these two values.
        switch (viewType) {
            case 0:
                LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Layout with a single label and input.
                View view = layoutInflater.inflate(R.layout.layout_shootcasttxt, parent, false);
                holder = new ViewHolderTxt(view);
                break;
            case 1:
                layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Layout with two label and input pairs, bound through txttitle/editText and
                // txttitle2/editText2.
                view = layoutInflater.inflate(R.layout.layout_shootcast2txt, parent, false);
                holder = new ViewHolderTxt2(view);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each bind adds watchers for this row's fields, so a holder is not reused for another row.
        holder.setIsRecyclable(false);

        // The field offset grows by one after each two-field row. Row 0 uses fields 0 and 1, rows
        // 1 to 3 use position + 1 (fields 2 to 4), row 4 uses fields 5 and 6, and rows 5 to 8 use
        // position + 2 (fields 7 to 10).
        switch (position) {
            case 0:
                // The cast holds because getItemViewType gives type 1 for row 0.
                final ViewHolderTxt2 viewHolderTxt2 = (ViewHolderTxt2) holder;
                viewHolderTxt2.textView.setText(titleStringv2[position]);
                viewHolderTxt2.editText.setHint(titleStringv2[position]);
                // Each watcher stores into Stringsogg at the field index shown, e.g. the second
                // field of row 0 writes slot 1.
                viewHolderTxt2.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The watcher reads getAdapterPosition when the text changes. With a fixed
                        // nine-row list this equals the bound position, so row 0 writes slot 0.
                        Stringsogg[viewHolderTxt2.getAdapterPosition()] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // The watcher is attached before setText, so loading the value also copies it into
                // Stringsogg through onTextChanged. A null value shows an empty field.
                if (StringsOGG[position] != null) {
                    viewHolderTxt2.editText.setText(StringsOGG[position]);
                } else {
                    viewHolderTxt2.editText.setText("");
                }
                // The second field of row 0 is field 1, "Year".
                viewHolderTxt2.textView2.setText(titleStringv2[position + 1]);
                viewHolderTxt2.editText2.setHint(titleStringv2[position + 1]);
                viewHolderTxt2.editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Stringsogg[viewHolderTxt2.getAdapterPosition() + 1] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                if (StringsOGG[position + 1] != null) {
                    viewHolderTxt2.editText2.setText(StringsOGG[position + 1]);
                } else {
                    viewHolderTxt2.editText2.setText("");
                }
                break;
            // Rows 1 and 2 fall through to the shared single-field code under case 3.
            case 1:

            case 2:

            case 3:
                // The offset of 1 accounts for the extra field in row 0, so row 1 is field 2
                // ("Title"), row 2 is field 3 ("Artist") and row 3 is field 4 ("Album").
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
                viewHolderTxt.textView.setText(titleStringv2[position + 1]);
                viewHolderTxt.editText.setHint(titleStringv2[position + 1]);
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Stringsogg[viewHolderTxt.getAdapterPosition() + 1] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                if (StringsOGG[position + 1] != null) {
                    viewHolderTxt.editText.setText(StringsOGG[position + 1]);
                } else {
                    viewHolderTxt.editText.setText("");
                }
                break;
            case 4:
                // Row 4 is the second two-field row. The cast holds because getItemViewType gives
                // it type 1, and its fields are 5 ("Genre") and 6 ("BPM").
                final ViewHolderTxt2 viewHolderTxt4 = (ViewHolderTxt2) holder;
                viewHolderTxt4.textView.setText(titleStringv2[position + 1]);
                viewHolderTxt4.editText.setHint(titleStringv2[position + 1]);
                viewHolderTxt4.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Stringsogg[viewHolderTxt4.getAdapterPosition() + 1] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                if (StringsOGG[position + 1] != null) {
                    viewHolderTxt4.editText.setText(StringsOGG[position + 1]);
                } else {
                    viewHolderTxt4.editText.setText("");
                }
                viewHolderTxt4.textView2.setText(titleStringv2[position + 2]);
                viewHolderTxt4.editText2.setHint(titleStringv2[position + 2]);
                viewHolderTxt4.editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The second field of row 4 writes slot 6.
                        Stringsogg[viewHolderTxt4.getAdapterPosition() + 2] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                if (StringsOGG[position + 2] != null) {
                    viewHolderTxt4.editText2.setText(StringsOGG[position + 2]);
                } else {
                    viewHolderTxt4.editText2.setText("");
                }
                break;

            case 5:
                // From row 5 on, the offset is 2 because two pair rows come before, so row 5 is
                // field 7, "Comments".
                final ViewHolderTxt viewHolderTxt5 = (ViewHolderTxt) holder;
                viewHolderTxt5.textView.setText(titleStringv2[position + 2]);
                viewHolderTxt5.editText.setHint(titleStringv2[position + 2]);
                viewHolderTxt5.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Stringsogg[viewHolderTxt5.getAdapterPosition() + 2] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                if (StringsOGG[position + 2] != null) {
                    viewHolderTxt5.editText.setText(StringsOGG[position + 2]);
                } else {
                    viewHolderTxt5.editText.setText("");
                }
                break;
            case 6:
                // Row 6 maps to field 8, "Composer".
                final ViewHolderTxt viewHolderTxt6 = (ViewHolderTxt) holder;
                viewHolderTxt6.textView.setText(titleStringv2[position + 2]);
                viewHolderTxt6.editText.setHint(titleStringv2[position + 2]);
                viewHolderTxt6.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Stringsogg[viewHolderTxt6.getAdapterPosition() + 2] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                if (StringsOGG[position + 2] != null) {
                    viewHolderTxt6.editText.setText(StringsOGG[position + 2]);
                } else {
                    viewHolderTxt6.editText.setText("");
                }
                break;
            case 7:
                final ViewHolderTxt viewHolderTxt7 = (ViewHolderTxt) holder;
                viewHolderTxt7.textView.setText(titleStringv2[position + 2]);
                viewHolderTxt7.editText.setHint(titleStringv2[position + 2]);
                viewHolderTxt7.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Stringsogg[viewHolderTxt7.getAdapterPosition() + 2] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                if (StringsOGG[position + 2] != null) {
                    viewHolderTxt7.editText.setText(StringsOGG[position + 2]);
                } else {
                    viewHolderTxt7.editText.setText("");
                }
                break;
            case 8:
                // Row 8 maps to field 10, "Original Artist", which is the last slot and the
                // highest index read from StringsOGG.
                final ViewHolderTxt viewHolderTxt8 = (ViewHolderTxt) holder;
                viewHolderTxt8.textView.setText(titleStringv2[position + 2]);
                viewHolderTxt8.editText.setHint(titleStringv2[position + 2]);
                viewHolderTxt8.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        Stringsogg[viewHolderTxt8.getAdapterPosition() + 2] = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                if (StringsOGG[position + 2] != null) {
                    viewHolderTxt8.editText.setText(StringsOGG[position + 2]);
                } else {
                    viewHolderTxt8.editText.setText("");
                }
                break;
            // There is no row 9: getItemCount gives nine rows.
            case 9:

                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The default of 0 also covers rows 6 to 8, which no case lists, so they get the one-field
        // layout.
        int viewType = 0;
        switch (position) {
            case 0:
                viewType = 1;
                break;
            case 1:

            case 2:

            case 3:

            // Rows 1, 2, 3 and 5 share one branch through fall-through.
            case 5:
                viewType = 0;
                break;
            case 4:
                viewType = 1;
                break;

        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // The row count is fixed. Nine rows cover eleven fields because rows 0 and 4 each carry a
        // pair.
        return 9;
    }

    /**
     * Holder for the two-field rows. Its first pair uses the same ids as ViewHolderTxt, so both
     * layouts name their first field alike.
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

    /**
     * Holder for the one-field rows.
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
}
