/*
 * Lists text records, each with a selection marker image, and marks at most one row. A tap on a
 * new row selects it, and a tap on the marked row toggles it. The state in selectPosition and
 * mIsSelected is shared by all rows, so every tap rebinds the whole list and then reports the
 * position and new state to the click listener. That listener must be set before any row is
 * tapped, because the handler calls it without a null check.
 */
package com.pelderex.pixelpurse.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.TextRecordDto;

import java.util.ArrayList;

public class TextHistoryAdapter extends RecyclerView.Adapter<TextHistoryAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<TextRecordDto> textRecordDtoList;
    /**
     * -1 means no row has been tapped since creation or the last removal.
     */
    private int selectPosition = -1;
    private boolean mIsSelected = true;
    private OnItemClickLitener mOnItemClickLitener;

    public TextHistoryAdapter(Context context, ArrayList<TextRecordDto> textRecordDtoList) {
        this.mContext = context;
        this.textRecordDtoList = textRecordDtoList;
    }


    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_text_history, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A row shows as selected only if it is the last tapped row and mIsSelected is still true.
        if (selectPosition >= 0 && selectPosition == position) {
            if (mIsSelected) {
                holder.imageView.setSelected(true);
            } else {
                holder.imageView.setSelected(false);
            }
        } else {
            holder.imageView.setSelected(false);
        }
        holder.textView.setText(textRecordDtoList.get(position).getText());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping row 2 first gives true, tapping it again gives false, and tapping row 4
                // next gives true.
                if (selectPosition == position) {
                    mIsSelected = !mIsSelected;
                } else {
                    mIsSelected = true;
                }
                selectPosition = position;
                notifyDataSetChanged();
                /**
                 * 刷新回调
                 */
                mOnItemClickLitener.onItemClick(holder.itemView, position, mIsSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return textRecordDtoList.size();
    }
    /**
     * A negative position is ignored. Any other position is removed and the selection is cleared,
     * because the stored position may now point at a different row.
     */
    public void removeDataAtPosition(int position) {
        if (position >= 0) {
            // ArrayList.remove throws IndexOutOfBoundsException for a position at or beyond the
            // size.
            textRecordDtoList.remove(position);
            notifyDataSetChanged();
            mIsSelected = false;
            selectPosition = -1;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_text_select);
            textView = itemView.findViewById(R.id.tv_text_history);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position, boolean isSelect);
    }
}
