/*
 * RecyclerView adapter that shows one row per Device with its friendly name and a remove icon.
 * Tapping the icon hands that row's Device to the registered OnItemClickListener. setData replaces
 * the whole list and redraws every row.
 */
package com.rentaria.elevate.mobile.ui.startup.device.removal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.commons.Device;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

    private List<Device> mData;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Keeps the given list reference and redraws every row, since it reports no finer-grained
     * change.
     */
    void setData(List<Device> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Assumes setData has been called with a non-null list whenever getItemCount reports rows.
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the list is simply empty before setData.
        return mData == null ? 0 : mData.size();
    }

    /**
     * An inner, non-static class, so each click reads the adapter's current listener. A listener
     * set after binding still receives clicks.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextName;
        private ImageView mImageRemove;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTextName = itemView.findViewById(R.id.text_name);
            mImageRemove = itemView.findViewById(R.id.image_remove);
        }

        void bind(final Device device){
            mTextName.setText(device.getFriendlyName());
            // Recycled holders get a new click handler on each bind, so a click always reports the
            // device now shown, not an earlier one.
            mImageRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, taps on the icon are ignored.
                    if(mOnItemClickListener != null){
                        mOnItemClickListener.onClick(device);
                    }
                }
            });
        }
    }

    public interface OnItemClickListener{
        void onClick(Device device);
    }
}
