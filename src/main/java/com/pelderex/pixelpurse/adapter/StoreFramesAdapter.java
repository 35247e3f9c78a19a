/*
 * Lists stored frames as thumbnails with an optional play icon. Tapping one passes its DTO to a
 * StoreFramesListener, and swiping one deletes it from the database and from the list, with a
 * sound and an explosion effect, then tells a FrameDeleteListener. Drag moves do nothing. The list
 * given to the constructor is kept and changed in place by every update and delete, so the
 * caller's list and the adapter's list are the same object.
 */
package com.pelderex.pixelpurse.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.fragment.FrameStorageFragment;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardMgmt;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardView;

import java.util.List;

import tyrantgit.explosionfield.ExplosionField;

/**
 * 帧仓库Adapter
 */
public class StoreFramesAdapter extends RecyclerView.Adapter<StoreFramesAdapter.MyViewHolder> implements ItemTouchHelperAdapter {

    private static final String TAG = "StoreFramesAdapter";
    private Context mContext;
    private List<DrawingBoardDataDto> dataDtoList;
    /**
     * May be null, in which case taps do nothing.
     */
    private DrawingBoardMgmt.StoreFramesListener listener;
    /**
     * May be null; when set it is called after each swipe deletion.
     */
    private FrameStorageFragment.FrameDeleteListener deleteListener;
    private boolean isShowPlayImg;
    private ExplosionField mExplosionField;

    public StoreFramesAdapter(Context ctx, List<DrawingBoardDataDto> dataDtoList,
                              DrawingBoardMgmt.StoreFramesListener listener,
                              FrameStorageFragment.FrameDeleteListener deleteListener,
                              boolean isShowPlayImg) {
        this.mContext = ctx;
        this.dataDtoList = dataDtoList;
        this.listener = listener;
        this.deleteListener = deleteListener;
        this.isShowPlayImg = isShowPlayImg;
        // The Context must be an Activity or the cast throws ClassCastException.
        this.mExplosionField = ExplosionField.attach2Window((Activity) mContext);
    }

    /**
     * The old size is read before clearing so the removal notice covers every old row, then the
     * new rows are announced from position 0.
     */
    public void setDataDtoList(List<DrawingBoardDataDto> dataDtoList) {
        int size = this.dataDtoList.size();
        this.dataDtoList.clear();
        notifyItemRangeRemoved(0, size);
        this.dataDtoList.addAll(dataDtoList);
        notifyItemRangeInserted(0, dataDtoList.size());
    }

    /**
     * Notifies one row inserted at the top, then a change across all rows so the shifted rows are
     * rebound.
     */
    public void addNewDataDtoList(List<DrawingBoardDataDto> dataDtoList) {
        this.dataDtoList.clear();
        this.dataDtoList.addAll(dataDtoList);
        notifyItemRangeInserted(0, 1);
        notifyItemRangeChanged(0, dataDtoList.size());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_frame_store, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (isShowPlayImg) {
            holder.playImgView.setVisibility(View.VISIBLE);
        } else {
            holder.playImgView.setVisibility(View.INVISIBLE);
        }
        holder.drawingBoardView.setData(dataDtoList.get(position));
        // The tap handler reads the position from this tag, so it acts on the position from the
        // most recent bind.
        holder.rootView.setTag(position);
        // 点击选中仓库中的帧
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    MediaPlayerManager.getInstance(mContext).playSound(SoundEnum.Select);
                    listener.storeFrameSelect(dataDtoList.get((Integer) v.getTag()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataDtoList.size();
    }


    /**
     * Drag moves are ignored; stored frames keep their order.
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

    }

    @Override
    public void onItemDissmiss(RecyclerView.ViewHolder source) {
        // The record is deleted from the database by its id before it is removed from the list,
        // while the DTO is still reachable through the position.
        int position = source.getAdapterPosition();
        DrawingBoardDataDto deleteData = dataDtoList.get(position);
        MediaPlayerManager.getInstance(mContext).playSound(SoundEnum.Delete);
        LitePalUtils.deleteDrawingBoardDataDtoById(deleteData.getDataId());
        dataDtoList.remove(position);
        int left = 700;
        int top = 300;
        // Fixed 200x200 rectangle from (700,300) to (900,500), not the swiped item's bounds.
        Rect rect = new Rect(left, top, left + 200, top + 200);
        Bitmap bitmap =  source.itemView.getDrawingCache();
        // Without a drawing cache on the item, a bundled drawable is exploded instead.
        if (bitmap == null){
            bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.expand_bg);
        }
        mExplosionField.explode(bitmap, rect, 0, 1500);
        onItemClear(source);
        notifyItemRemoved(position);
        // Rebinds the remaining rows so their position tags follow the shift. Deleting row 1 of 4
        // moves rows 2 and 3 to 1 and 2, and their tags are updated here.
        notifyItemRangeChanged(0, dataDtoList.size());
        if (deleteListener != null) {
            deleteListener.frameDeleted();
        }
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(0.8f);
        viewHolder.itemView.setScaleY(0.8f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView playImgView;
        private DrawingBoardView drawingBoardView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rl_frame_root);
            playImgView = itemView.findViewById(R.id.iv_play);
            drawingBoardView = itemView.findViewById(R.id.drawboard_preview);
        }
    }


}
