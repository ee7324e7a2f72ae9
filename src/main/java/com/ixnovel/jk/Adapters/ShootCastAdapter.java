/*
 * Shows a fixed eight-row settings form for a ShootCast stream, and every row writes its value
 * into the static array AuxEngine.ShootCastStrings. getItemViewType sends row 2 to a pair of
 * spinners, row 7 to a checkbox and every other row to a labelled text field. The text rows store
 * their text in the slot matching their position, the bitrate spinner stores its index in slot 2
 * and its kbps in slot 8, and the checkbox stores "true" or "false" in slot 7. Binding reads these
 * slots back, so the array must have at least nine entries, slot 2 must hold integer text and slot
 * 7 must not be null.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovel.jk.R;
import com.ixnovel.jk.services.AuxEngine;

public class ShootCastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Built once in the constructor and shared by every spinner row.
     */
    private ArrayAdapter<String> arrayAdapterEnc,arrayAdapterBitRate;
    private String[] EncStrings = {
            "Mp3"
    };

    /**
     * Parallel to bitrates: the label at index i names the value at index i, so index 8 is "128
     * Kbps" and 128.
     */
    private String[] BitRateStrings = {"32 Kbps",
            "40 Kbps",
            "48 Kbps",
            "56 Kbps",
            "64 Kbps",
            "80 Kbps",
            "96 Kbps",
            "112 Kbps",
            "128 Kbps",
            "160 Kbps",
            "192 Kbps",
            "224 Kbps",
            "256 Kbps",
            "320 Kbps"};

    private int[] bitrates = {32,40,48,56,64,80,96,112,128,160,192,224,256,320};

    /**
     * Indexed by row position. Entry 2 is blank because row 2 holds spinners, and there is no
     * entry 7 because row 7 is the checkbox, which never reads a title.
     */
    private String[] titleString = {"ShootCast server ip","Server password"," ","Stream name",
            "Url","Genre","Description"};

    /**
     * The checkbox's state while slot 7 is still empty.
     */
    private boolean checkEnabled = true;

    public ShootCastAdapter(Context context){
        arrayAdapterEnc = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, EncStrings);
        arrayAdapterEnc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        arrayAdapterBitRate = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_item, BitRateStrings);
        arrayAdapterBitRate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    private class ViewHolderTxt extends RecyclerView.ViewHolder{

        TextView textView;
        EditText editText;
        ViewHolderTxt(View v){
            super(v);
            textView = (TextView) v.findViewById(R.id.txttitle);
            editText = (EditText) v.findViewById(R.id.editText);
        }
    }

    private class ViewHolderSpinners extends RecyclerView.ViewHolder{
        AppCompatSpinner spinnerenc,spinnerbitrate;
        ViewHolderSpinners(View v){
            super(v);
            spinnerenc = (AppCompatSpinner) v.findViewById(R.id.spinner1);
            spinnerbitrate = (AppCompatSpinner) v.findViewById(R.id.spinner2);

            // The adapters are attached when the holder is created, so binding only sets listeners
            // and selection.
            spinnerenc.setAdapter(arrayAdapterEnc);
            spinnerbitrate.setAdapter(arrayAdapterBitRate);
        }
    }

    private class ViewHolderCheckBox extends RecyclerView.ViewHolder{
        AppCompatCheckBox checkBox;
        ViewHolderCheckBox(View v){
            super(v);
            checkBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater;
        View v;

        // viewType comes from getItemViewType: 0 for text rows, 1 for spinners and 2 for the
        // checkbox. Any other value would return a null holder.
        switch (viewType){

            case 0:
                layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.layout_shootcasttxt,parent,false);
                holder = new ViewHolderTxt(v);
                break;
            case 1:
                layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.layout_shootcastspinners,parent,false);
                holder = new ViewHolderSpinners(v);
                break;
            case 2:
                layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = layoutInflater.inflate(R.layout.layout_shootcastcheckbox,parent,false);
                holder = new ViewHolderCheckBox(v);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switches on position with the same mapping as getItemViewType, which keeps each cast in
        // line with the holder type created for that row.
        switch (position){

            case 0: case 1: case 3: case 4: case 5: case 6:
                final ViewHolderTxt viewHolderTxt = (ViewHolderTxt) holder;
                viewHolderTxt.textView.setText(titleString[viewHolderTxt.getAdapterPosition()]);
                // Row 0's hint asks for the port as well, giving "ShootCast server ip:Port".
                if(viewHolderTxt.getAdapterPosition()==0){
                    viewHolderTxt.editText.setHint(titleString[viewHolderTxt.getAdapterPosition()]+":"+"Port");
                }else{
                    viewHolderTxt.editText.setHint(titleString[viewHolderTxt.getAdapterPosition()]);
                }

                // Each keystroke is written into the slot of the row's current adapter position,
                // so the array always holds the field's latest text.
                viewHolderTxt.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        AuxEngine.ShootCastStrings[viewHolderTxt.getAdapterPosition()] = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }

                });

                // The saved text is set after the watcher is attached, so the watcher fires once
                // and writes the same value back into its slot.
                viewHolderTxt.editText.setText(AuxEngine.ShootCastStrings[viewHolderTxt.getAdapterPosition()]);

                break;
            case 2:
                ViewHolderSpinners viewHolderSpinners = (ViewHolderSpinners) holder;

                // Only the bitrate spinner reports choices; the encoder spinner keeps its single
                // "Mp3" entry.
                viewHolderSpinners.spinnerbitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Choosing index 8 stores "128" in slot 8 and "8" in slot 2, which the
                        // next bind uses to restore the selection.
                        AuxEngine.ShootCastStrings[8] = String.valueOf(bitrates[position]);
                        AuxEngine.ShootCastStrings[2] = String.valueOf(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }

                });

                // Restores the saved index. Text in slot 2 that is not an integer makes
                // Integer.parseInt throw NumberFormatException.
                viewHolderSpinners.spinnerbitrate.setSelection(Integer.parseInt(AuxEngine.ShootCastStrings[2]),true);

                break;
            case 7:
                ViewHolderCheckBox viewHolderCheckBox = (ViewHolderCheckBox) holder;
                // The checkbox starts from checkEnabled until a choice is kept in the free slot 7.
                viewHolderCheckBox.checkBox.setChecked(AuxEngine.ShootCastStrings[7].isEmpty() ? checkEnabled : Boolean.parseBoolean(AuxEngine.ShootCastStrings[7]));
                // Saves each change as "true" or "false", which the next bind parses back into the
                // checkbox state.
                viewHolderCheckBox.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AuxEngine.ShootCastStrings[7] = String.valueOf(isChecked);

                    }
                });
                break;

        }


    }

    /**
     * Row 2 is type 1 (spinners), row 7 is type 2 (checkbox), and every other position falls
     * through to type 0 (text).
     */
    @Override
    public int getItemViewType(int position) {


        int id = 0;

        switch (position){
            case 2:
                id = 1;
                break;
            case 7:
                id = 2;
                break;
        }


        return id;
    }

    @Override
    public int getItemCount() {
        // Always eight rows, positions 0 to 7, matching the cases handled in onBindViewHolder.
        return 8;
    }
}
