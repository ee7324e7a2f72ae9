/*
 * Lists twelve read-only label and value pairs, one per row, taking the label from Titles and the
 * value from SubTitles at the same index. When the constructor gets a non-empty array it uses that
 * array for the values; otherwise the placeholder values stay.
 */
package com.ixnovel.jk.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovel.jk.R;

public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row labels; the length of this array sets the row count.
     */
    private String[] Titles = {"Title","Artist","Album","Year","Duration","Bitrate","SampleRate","Channels",
            "Encoding Type","Format","File Name","File Size"};
    
    private String[] SubTitles = {"Unknown Title","Unknown Artist","Unknown Album","0000","00:00",
            "0 Kbps","0 Hz","0","","","","0 Mb"};

    /**
     * A replacement array needs at least twelve entries, since binding indexes it with every row
     * position up to 11; a null or empty array keeps the defaults.
     */
    public InfoAdapter(String[] string){
        
        if (string != null && string.length > 0)
            SubTitles = string;
        
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    
        View v = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_info, parent,false);
        
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        
        final ViewHolder viewHolder = (ViewHolder)holder;
        
        // getAdapterPosition gives the row index for both arrays, so the label and value at the
        // same index appear together.
        viewHolder.txttitle.setText(Titles[viewHolder.getAdapterPosition()]);
        viewHolder.txtsub.setText(SubTitles[viewHolder.getAdapterPosition()]);
        
    }

    @Override
    public int getItemCount() {
        return Titles.length;
    }
    
    public class ViewHolder extends RecyclerView.ViewHolder {
        
        TextView txttitle;
        TextView txtsub;
        
        public ViewHolder(View itemView) {
            super(itemView);
    
            txttitle = (TextView) itemView.findViewById(R.id.txttitle);
            txtsub = (TextView) itemView.findViewById(R.id.txtsubtitle);
            
        }
        
    }
    
}
