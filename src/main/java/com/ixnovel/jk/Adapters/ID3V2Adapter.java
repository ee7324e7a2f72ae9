/*
 * Shows fourteen tag fields as an editable list of twelve rows and keeps what the user types in
 * the static array Stringsv2. getItemViewType gives rows 0 and 4 a two-field layout and every
 * other row a one-field layout. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder maps each row to its field indices in titleStringv2. Each bind attaches a text
 * watcher to an edit box and then fills that box from StringsV2, the constructor's array, so the
 * starting value is also copied into Stringsv2 and any later typing overwrites it there. Because
 * Stringsv2 is public and static, every instance of this adapter writes to the same array.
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

public class ID3V2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Written only by the text watchers, one slot per field in the same order as titleStringv2;
     * being static, it keeps its contents across adapter instances until a watcher overwrites a
     * slot.
     */
    public static String Stringsv2[] = {"","","","","","","","","","","","","",""};
    
    /**
     * Field labels, used both as row titles and as edit-box hints; fourteen labels fit into twelve
     * rows because rows 0 and 4 each hold two.
     */
    private String titleStringv2[] = {"Track No.","Year","Title","Artist","Album","Genre","BPM","Comments",
                "Composer","Copyright","Encoded","Original Artist","Publisher","URL"};
    
    /**
     * Starting values for the edit boxes, read at indices 0 to 13 in onBindViewHolder; a null
     * entry is shown as empty text.
     */
    private String StringsV2[] = {"","","","","","","","","","","","","",""};
    
    /**
     * Holder for the one-field layout, used by every row except 0 and 4.
     */
    private class ViewHolderTxt extends RecyclerView.ViewHolder{
        
        TextView textView;
        EditText editText;
        
        ViewHolderTxt(View itemView) {
            super(itemView);
            
            textView = (TextView) itemView.findViewById(R.id.txttitle);
            editText = (EditText) itemView.findViewById(R.id.editText);
        }
        
    }
    
    /**
     * Holder for the two-field layout used by rows 0 and 4; the second title and edit box hold the
     * field after the first one.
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
     * A null argument keeps the fourteen empty defaults; a non-null array is kept as given and
     * needs at least fourteen entries, since binding reads up to index 13.
     */
    public ID3V2Adapter(String[] strings){
        
        if (strings != null)
        StringsV2 = strings;
        
    }
    
    /**
     * Only view types 0 and 1 come from getItemViewType; any other value leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        
        RecyclerView.ViewHolder viewHolder = null;
        
            // Type 0 inflates the one-field layout and type 1 the two-field layout; both holders
            // find their views by the txttitle and editText ids, and the two-field holder also
            // needs txttitle2 and editText2.
            switch (viewType){
                
                case 0: {
                    
                    View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.layout_shootcasttxt, parent,false);
                    viewHolder = new ViewHolderTxt(v);
                    break;
                }
                
                case 1: {
    
                    View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.layout_shootcast2txt, parent,false);
                    viewHolder = new ViewHolderTxt2(v);
                    break;
                }
                
            }
            
        return viewHolder;
    }

    /**
     * Each case casts the holder to the type getItemViewType chose for that row, so this switch
     * and the one in getItemViewType must stay in step; moving a row to the other layout in only
     * one of them would throw ClassCastException here.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each bind adds watchers for this row's fields, so a holder is not reused for another row.
        holder.setIsRecyclable(false);

        // The field index is the row plus an offset: 0 for row 0, 1 for rows 1 to 4, and 2 for
        // rows 5 to 11, because rows 0 and 4 each take one extra field. Row 11, for example, shows
        // field 13, the last label.
        switch (position) {
            
            case 0: {
                
                final ViewHolderTxt2 viewHolderTxt2 = (ViewHolderTxt2) holder;
                viewHolderTxt2.textView.setText(titleStringv2[position]);
                viewHolderTxt2.editText.setHint(titleStringv2[position]);
    
                // The watcher is attached before the setText below, so setting the starting value
                // also fires onTextChanged and copies that value into Stringsv2.
                viewHolderTxt2.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        // getAdapterPosition is read each time the text changes, not when the
                        // watcher is created; for row 0 it gives slot 0.
                        Stringsv2[viewHolderTxt2.getAdapterPosition()] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                // A null starting value is shown as empty text; because the watcher is already
                // attached, the value or the empty string is also written into Stringsv2[0].
                viewHolderTxt2.editText.setText(StringsV2[position] == null ? "":StringsV2[position]);
    
                // The second field of row 0 is index 1, the label right after the first.
                viewHolderTxt2.textView2.setText(titleStringv2[position+1]);
                viewHolderTxt2.editText2.setHint(titleStringv2[position+1]);
    
                viewHolderTxt2.editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        // Plus one matches the second field's index, so the two edit boxes of row
                        // 0 write slots 0 and 1.
                        Stringsv2[viewHolderTxt2.getAdapterPosition() + 1] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                // Same null handling for index 1; this call also fills Stringsv2[1] through the
                // watcher above.
                viewHolderTxt2.editText2.setText(StringsV2[position+1] == null ? "":StringsV2[position+1]);
                
                break;
            }
            
            // Rows 1 to 3 show fields 2 to 4; the plus one skips the field that row 0's second box
            // already holds.
            case 1: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
                
                viewHolderTxt.textView.setText(titleStringv2[position+1]);
                viewHolderTxt.editText.setHint(titleStringv2[position+1]);
                
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        // Read and write use the same offset, so an edit lands in the slot its
                        // starting value came from.
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 1] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                // For row 1 this reads StringsV2[2] and, through the watcher, writes Stringsv2[2].
                viewHolderTxt.editText.setText(StringsV2[position+1] == null ? "":StringsV2[position+1]);
                
                break;
            }
    
            case 2: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+1]);
                viewHolderTxt.editText.setHint(titleStringv2[position+1]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 1] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+1] == null ? "":StringsV2[position+1]);
    
                break;
            }
    
            // Row 3 is the last one-field row at offset one: it shows field 4, and row 4 continues
            // at field 5.
            case 3: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+1]);
                viewHolderTxt.editText.setHint(titleStringv2[position+1]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 1] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+1] == null ? "":StringsV2[position+1]);
    
                break;
            }
    
            // Row 4 takes fields 5 and 6 as the second two-field row; every row after it uses
            // offset two.
            case 4: {
    
                final ViewHolderTxt2 viewHolderTxt2 = (ViewHolderTxt2) holder;
    
                viewHolderTxt2.textView.setText(titleStringv2[position+1]);
                viewHolderTxt2.editText.setHint(titleStringv2[position+1]);
    
                viewHolderTxt2.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt2.getAdapterPosition() + 1] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt2.editText.setText(StringsV2[position+1] == null ? "":StringsV2[position+1]);
    
                // The second box uses position plus two, which is index 6 for row 4.
                viewHolderTxt2.textView2.setText(titleStringv2[position+2]);
                viewHolderTxt2.editText2.setHint(titleStringv2[position+2]);
    
                viewHolderTxt2.editText2.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        // Writes slot 6 when the row sits at position 4, matching the label and
                        // starting value of the second box.
                        Stringsv2[viewHolderTxt2.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt2.editText2.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
            // From here on each one-field row shows field row plus two, so row 5 shows index 7.
            case 5: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+2]);
                viewHolderTxt.editText.setHint(titleStringv2[position+2]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                // For row 5 both the starting value and the watcher use slot 7.
                viewHolderTxt.editText.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
            case 6: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+2]);
            viewHolderTxt.editText.setHint(titleStringv2[position+2]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
            case 7: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+2]);
                viewHolderTxt.editText.setHint(titleStringv2[position+2]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
            case 8: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+2]);
                viewHolderTxt.editText.setHint(titleStringv2[position+2]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
            case 9: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+2]);
                viewHolderTxt.editText.setHint(titleStringv2[position+2]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
            case 10: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+2]);
                viewHolderTxt.editText.setHint(titleStringv2[position+2]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
            // Row 11 reads index 13, the last slot in titleStringv2, StringsV2 and Stringsv2, so
            // twelve rows use up all fourteen fields.
            case 11: {
    
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
    
                viewHolderTxt.textView.setText(titleStringv2[position+2]);
                viewHolderTxt.editText.setHint(titleStringv2[position+2]);
    
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
            
                        Stringsv2[viewHolderTxt.getAdapterPosition() + 2] = s.toString();
            
                    }
        
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                viewHolderTxt.editText.setText(StringsV2[position+2] == null ? "":StringsV2[position+2]);
    
                break;
            }
    
        }
        
    }
    
    /**
     * Returns 1, the two-field layout, for rows 0 and 4, and 0 for all other rows; the explicit
     * cases for 1, 2, 3 and 5 return the same value as the default.
     */
    @Override
    public int getItemViewType(int position) {
        
        switch (position){
            
            case 0: return 1;
            case 1: return 0;
            case 2: return 0;
            case 3: return 0;
            case 4: return 1;
            case 5: return 0;
            default: return 0;
            
        }
        
    }
    
    /**
     * Twelve rows cover fourteen fields because two rows hold two fields each; changing this count
     * also means changing the index offsets in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return 12;
    }

}
