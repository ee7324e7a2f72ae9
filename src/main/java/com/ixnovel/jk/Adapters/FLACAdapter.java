/*
 * Builds an editable tag form in a RecyclerView. getItemViewType picks a two-field layout for rows
 * 0 and 4 and a one-field layout elsewhere, and onBindViewHolder casts to the matching holder.
 * Each field takes its label and hint from titleStringv2 and is prefilled from the array given to
 * the constructor. Every edit is copied into the static Stringsflac at the field's index, so other
 * code can read the results. Each watcher is added before setText, so prefilling also fires it and
 * copies the initial value into Stringsflac for each row that gets bound.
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
 * Tag editing form with nine rows for eleven fields. Rows 0 and 4 each hold two fields, so later
 * rows index titleStringv2 and StringsFLAC with an offset.
 */
public class FLACAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Output shared across instances, with one slot per field in titleStringv2 order. It starts as
   * empty strings, and because it is static, values from an earlier form stay until a watcher
   * overwrites them.
   */
  public static String[] Stringsflac = new String[] {
      "", "", "", "", "", "", "", "", "", "", ""
  };

  /**
   * Labels and hints in field order; the row offsets reach indices 0..10.
   */
  private String[] titleStringv2 =
      new String[] { "Track No.", "Year", "Title", "Artist", "Album", "Genre", "BPM", "Comments",
          "Composer", "Copyright", "Original Artist" };
  /**
   * Initial field values. The constructor swaps in the caller's array by reference, and that array
   * needs at least eleven entries because row 8 reads index 10.
   */
  private String[] StringsFLAC = new String[] { "", "", "", "", "", "", "", "", "", "", "" };

  public FLACAdapter(String[] stringsV2) {
    // A null argument keeps the eleven empty strings, so every field starts blank.
    if (stringsV2 != null) {
      StringsFLAC = stringsV2;
    }
  }

  /**
   * Called for each holder needed, with the view type that getItemViewType gave for the row's
   * position.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    //Inflate the layout according to the viewType

    RecyclerView.ViewHolder holder = null;
    LayoutInflater inflater;
    View view;
    // Type 1 is the two-field row and type 0 the single-field row. getItemViewType only returns
    // these two, so holder is always set.
    switch (viewType) {
      case 0:
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed for layout params but not attached, because RecyclerView attaches
        // rows itself.
        view = inflater.inflate(R.layout.layout_shootcasttxt, parent, false);
        holder = new FLACAdapter.ViewHolderTxt(view);
        break;

      case 1:
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_shootcast2txt, parent, false);
        holder = new FLACAdapter.ViewHolderTxt2(view);
        break;
    }
    return holder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Each bind adds watchers for this row's fields, so a holder is not reused for another row.
    holder.setIsRecyclable(false);
    // Field index per row: row 0 maps to 0 and 1, rows 1..3 to row+1, row 4 to 5 and 6, and rows
    // 5..8 to row+2. The watchers apply the same offset to getAdapterPosition when an edit
    // happens.
    switch (position) {
      case 0:
        final FLACAdapter.ViewHolderTxt2 viewHolderTxt2 = (FLACAdapter.ViewHolderTxt2) holder;
        viewHolderTxt2.textView.setText(titleStringv2[position]);
        viewHolderTxt2.editText.setHint(titleStringv2[position]);
        viewHolderTxt2.editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row 0's first field is index 0, Track No.
            Stringsflac[viewHolderTxt2.getAdapterPosition()] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        // Null entries in the input array show as empty text.
        viewHolderTxt2.editText.setText(StringsFLAC[position] != null ? StringsFLAC[position] : "");
        viewHolderTxt2.textView2.setText(titleStringv2[position + 1]);
        viewHolderTxt2.editText2.setHint(titleStringv2[position + 1]);
        viewHolderTxt2.editText2.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row 0's second field is index 1, Year.
            Stringsflac[viewHolderTxt2.getAdapterPosition() + 1] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        viewHolderTxt2.editText2.setText(
            StringsFLAC[position + 1] != null ? StringsFLAC[position + 1] : "");
        break;

      case 1:
      case 2:
      case 3:

        // Rows 1..3 shift by one past the paired row 0, so row 1 edits index 2 (Title) and row 3
        // edits index 4 (Album).
        final FLACAdapter.ViewHolderTxt viewHolderTxt = (FLACAdapter.ViewHolderTxt) holder;
        viewHolderTxt.textView.setText(titleStringv2[position + 1]);
        viewHolderTxt.editText.setHint(titleStringv2[position + 1]);
        viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // getAdapterPosition is read on each keystroke, and adding one gives the field index;
            // row 2 writes index 3, Artist.
            Stringsflac[viewHolderTxt.getAdapterPosition() + 1] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        viewHolderTxt.editText.setText(
            StringsFLAC[position + 1] != null ? StringsFLAC[position + 1] : "");
        break;
      case 4:
        // Row 4 pairs indices 5 and 6, Genre and BPM.
        final FLACAdapter.ViewHolderTxt2 viewHolderTxt4 = (FLACAdapter.ViewHolderTxt2) holder;
        viewHolderTxt4.textView.setText(titleStringv2[position + 1]);
        viewHolderTxt4.editText.setHint(titleStringv2[position + 1]);
        viewHolderTxt4.editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row 4's first field: 4 plus 1 gives index 5.
            Stringsflac[viewHolderTxt4.getAdapterPosition() + 1] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        // Prefills from index 5, Genre; a null entry becomes empty text.
        viewHolderTxt4.editText.setText(
            StringsFLAC[position + 1] != null ? StringsFLAC[position + 1] : "");
        viewHolderTxt4.textView2.setText(titleStringv2[position + 2]);
        viewHolderTxt4.editText2.setHint(titleStringv2[position + 2]);
        viewHolderTxt4.editText2.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row 4 plus 2 gives index 6, BPM.
            Stringsflac[viewHolderTxt4.getAdapterPosition() + 2] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        viewHolderTxt4.editText2.setText(
            StringsFLAC[position + 2] != null ? StringsFLAC[position + 2] : "");
        break;
      case 5:
        // From row 5 on the offset is two, because rows 0 and 4 each held two fields: row 5 is
        // index 7 (Comments) and row 8 is index 10 (Original Artist).
        final FLACAdapter.ViewHolderTxt viewHolderTxt5 = (FLACAdapter.ViewHolderTxt) holder;
        viewHolderTxt5.textView.setText(titleStringv2[position + 2]);
        viewHolderTxt5.editText.setHint(titleStringv2[position + 2]);
        viewHolderTxt5.editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            Stringsflac[viewHolderTxt5.getAdapterPosition() + 2] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        viewHolderTxt5.editText.setText(
            StringsFLAC[position + 2] != null ? StringsFLAC[position + 2] : "");
        break;
      case 6:
        final FLACAdapter.ViewHolderTxt viewHolderTxt6 = (FLACAdapter.ViewHolderTxt) holder;
        viewHolderTxt6.textView.setText(titleStringv2[position + 2]);
        viewHolderTxt6.editText.setHint(titleStringv2[position + 2]);
        viewHolderTxt6.editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row 6 writes index 8, Composer.
            Stringsflac[viewHolderTxt6.getAdapterPosition() + 2] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        viewHolderTxt6.editText.setText(
            StringsFLAC[position + 2] != null ? StringsFLAC[position + 2] : "");
        break;
      case 7:
        final FLACAdapter.ViewHolderTxt viewHolderTxt7 = (FLACAdapter.ViewHolderTxt) holder;
        viewHolderTxt7.textView.setText(titleStringv2[position + 2]);
        viewHolderTxt7.editText.setHint(titleStringv2[position + 2]);
        viewHolderTxt7.editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            Stringsflac[viewHolderTxt7.getAdapterPosition() + 2] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        viewHolderTxt7.editText.setText(
            StringsFLAC[position + 2] != null ? StringsFLAC[position + 2] : "");
        break;
      case 8:
        final FLACAdapter.ViewHolderTxt viewHolderTxt8 = (FLACAdapter.ViewHolderTxt) holder;
        viewHolderTxt8.textView.setText(titleStringv2[position + 2]);
        viewHolderTxt8.editText.setHint(titleStringv2[position + 2]);
        viewHolderTxt8.editText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Row 8 writes index 10, the last slot of both arrays.
            Stringsflac[viewHolderTxt8.getAdapterPosition() + 2] = s.toString();
          }

          @Override public void afterTextChanged(Editable s) {

          }
        });
        viewHolderTxt8.editText.setText(
            StringsFLAC[position + 2] != null ? StringsFLAC[position + 2] : "");
        break;
    }
  }

  @Override public int getItemViewType(int position) {

    //Depending on the position of adapter we are returning different integer to identify type of views needs to be inflated
    switch (position) {
      case 0:
        return 1;   //TrackNumber and Year here there is two field in one row
      case 1:
      case 2:
      case 3:
        return 0;   //Title, Artist, Album
      case 4:
        return 1;   //Genre and BPM
      case 5:
        return 0;   //Comments
      case 6:
        return 0;   //Composer
      case 7:
        return 0;   //Copyright
      case 8:
        return 0;   //Original Artist

      // Never reached while getItemCount is 9.
      default:
        return 0;
    }
  }

  @Override public int getItemCount() {
    // Nine rows cover eleven fields: two paired rows plus seven single ones.
    return 9;
  }

  /**
   * Holder for the paired rows 0 and 4, holding a first label and input, then a second label and
   * input.
   */
  private class ViewHolderTxt2 extends RecyclerView.ViewHolder {
    TextView textView;
    EditText editText;
    TextView textView2;
    EditText editText2;

    ViewHolderTxt2(View v) {
      super(v);

      textView = (TextView) v.findViewById(R.id.txttitle);
      editText = (EditText) v.findViewById(R.id.editText);
      textView2 = (TextView) v.findViewById(R.id.txttitle2);
      editText2 = (EditText) v.findViewById(R.id.editText2);
    }
  }

  /**
   * Holder for the single-field rows: one label and one input.
   */
  private class ViewHolderTxt extends RecyclerView.ViewHolder {
    TextView textView;
    EditText editText;

    ViewHolderTxt(View v) {
      super(v);

      textView = (TextView) v.findViewById(R.id.txttitle);
      editText = (EditText) v.findViewById(R.id.editText);
    }
  }
}
