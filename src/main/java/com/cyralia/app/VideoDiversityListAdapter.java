/*
 * RecyclerView adapter that shows episodes as numbered white rows using the platform's simple list
 * item layout, with one row highlighted orange. Tapping a different row moves the selection,
 * redraws only the old and new rows, then calls the listener's onItemClick followed by
 * onItemSelected. Tapping the row that is already selected does nothing. setSelectedPosition lets
 * the caller move the highlight without triggering callbacks.
 */
package com.cyralia.app;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class VideoDiversityListAdapter extends RecyclerView.Adapter<VideoDiversityListAdapter.ViewHolder> {

    private List<VideoDiversityEntity> videoDiversityEntityList;
    private OnItemClickListener listener;
    /**
     * This is an index into the list. Starting at 0 highlights the first row before any tap.
     */
    private int selectedPosition = 0; // 保存选中项的位置，初始化为第一个

    public interface OnItemClickListener {
        void onItemClick(VideoDiversityEntity item);
        void onItemSelected();
    }

    public VideoDiversityListAdapter(List<VideoDiversityEntity> videoDiversityEntityList, OnItemClickListener listener) {
        this.videoDiversityEntityList = videoDiversityEntityList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VideoDiversityEntity item = videoDiversityEntityList.get(position);
        // The additions run left to right, so the integer sum is computed before string joining.
        // For example, position 0 with name "A" gives "1.A".
        holder.textView.setText(position + 1 + "." + item.getName());
        // 设置文字颜色为白色
        holder.textView.setTextColor(Color.WHITE);

        // 设置选中项的背景颜色为橙黄色
        if (position == selectedPosition) {
            // Both branches set the background because recycled views keep whatever color they
            // were last given.
            holder.textView.setBackgroundColor(Color.parseColor("#FFA500")); // 橙黄色
        } else {
            holder.textView.setBackgroundColor(Color.TRANSPARENT); // 透明背景
        }

        holder.itemView.setOnClickListener(v -> {
            // Repeated taps on the current row are ignored, so the listener only fires on an
            // actual change.
            if (selectedPosition != position) {
                int previousPosition = selectedPosition;
                selectedPosition = position;
                // Both rows are refreshed so the old one drops its highlight and the new one gains
                // it. For example, moving from 2 to 5 rebinds rows 2 and 5 only.
                notifyItemChanged(previousPosition); // 刷新之前选中的位置
                notifyItemChanged(selectedPosition); // 刷新新选中的位置

                if (listener != null) {
                    listener.onItemClick(item);
                    listener.onItemSelected(); // 通知选中事件
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoDiversityEntityList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * No notify call is made here, so rows show the new highlight only once they are rebound.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
