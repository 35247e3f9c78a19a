/*
 * Shows one thumbnail per frame of a drawing board data object, highlights the current frame and,
 * while playback is on, sweeps an indicator across that thumbnail. Taps, drag moves and swipe
 * dismissals update the shared data object where needed and are passed on to a FramesListener.
 * Removing a frame is left to the listener; the adapter adds a sound and an explosion effect. The
 * animator, the frame it was started for and the sweep distance are fields shared by all binds, so
 * play runs on every rebind of the current frame but only restarts the sweep when no sweep is
 * running or the frame has changed.
 */
package com.pelderex.pixelpurse.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardMgmt;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardView;

import tyrantgit.explosionfield.ExplosionField;

/**
 * 帧导航列表Adapter
 */
public class FrameNavigationAdapter extends RecyclerView.Adapter<FrameNavigationAdapter.MyViewHolder> implements ItemTouchHelperAdapter {

    private static final String TAG = "FrameNavigationAdapter";
    private Context mContext;
    private DrawingBoardDataDto dataDto;
    private DrawingBoardMgmt.FramesListener listener;
    private ExplosionField mExplosionField;
    /**
     * When true, binding the current frame shows the indicator and calls play; setNeedPlay rebinds
     * everything so the change takes effect.
     */
    private boolean needPlay = false;
    /**
     * -1 means no sweep has started yet; play compares it with the data's current frame to spot a
     * selection change.
     */
    private int currentFrame = -1;
    /**
     * Set from the first holder whose widths give a positive difference, then reused for every
     * later sweep; while it stays 0 it is measured again on each start.
     */
    private int distance = 0;
    private ValueAnimator anim;

    public FrameNavigationAdapter(Context ctx, DrawingBoardDataDto dataDto, DrawingBoardMgmt.FramesListener listener) {
        this.mContext = ctx;
        this.dataDto = dataDto;
        this.listener = listener;
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException here.
        mExplosionField = ExplosionField.attach2Window((Activity) mContext);
    }

    public void setDataDto(DrawingBoardDataDto dataDto) {
        this.dataDto = dataDto;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_frame_navigation, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Only the current frame's row can show the indicator; every other row is forced back to
        // unselected with the indicator hidden.
        if (dataDto.getCurrentFrame() == position) {
            holder.drawingBoardView.setSelected(true);
            holder.indexTxtView.setSelected(true);
            // With playback off, a running sweep is cancelled and dropped so the next play builds
            // a new one.
            if (!needPlay) {
                holder.indicatorView.setVisibility(View.INVISIBLE);
                if (anim != null && anim.isRunning()) {
                    anim.cancel();
                    anim = null;
                }
            } else {
                holder.indicatorView.setVisibility(View.VISIBLE);
                play(holder);
            }
        } else {
            holder.drawingBoardView.setSelected(false);
            holder.indexTxtView.setSelected(false);
            // Clears the left padding the sweep animator may have left on a recycled holder.
            holder.indicatorView.setPadding(0, 0, 0, 0);
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }
        holder.indexTxtView.setText(String.valueOf(position + 1));
        // The preview gets a new DTO built from the frame data returned for this position.
        holder.drawingBoardView.setData(new DrawingBoardDataDto(dataDto.getFrameDataCopy(position)));

        // The click handler captures this bind's position, stores it as the current frame, tells
        // the listener, then rebinds all rows so the highlight moves.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataDto.setCurrentFrame(position);
                listener.frameSelect(position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataDto.getFrameCount();
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        // Both positions must be below the frame count; a failed check skips the swap but still
        // resets the scale.
        if (fromPosition < dataDto.getFrameCount() && toPosition < dataDto.getFrameCount()) {
            dataDto.swap(fromPosition, toPosition);
            MediaPlayerManager.getInstance(mContext).playSound(SoundEnum.Move);
            listener.swapFrame(fromPosition, toPosition);
            notifyDataSetChanged();
        }
        // Undoes the 0.8 scale applied by onItemSelect when the drag began.
        onItemClear(source);
    }

    @Override
    public void onItemDissmiss(RecyclerView.ViewHolder source) {
        int position = source.getAdapterPosition();
        // The last remaining frame is never deleted; the swipe then only resets the item's scale
        // and rebinds.
        if (dataDto.getFrameCount() > 1) {
            MediaPlayerManager.getInstance(mContext).playSound(SoundEnum.Delete);
            listener.deleteFrame(position);
            // The explosion uses a fixed 200x200 rectangle from (700,300) to (900,500), not the
            // swiped item's own bounds.
            int left = 700;
            int top = 300;
            Rect rect = new Rect(left, top, left + 200, top + 200);
            Bitmap bitmap =  source.itemView.getDrawingCache();
            // When the item has no drawing cache, a bundled drawable is exploded instead.
            if (bitmap == null){
                bitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.expand_bg);
            }
            mExplosionField.explode(bitmap, rect, 0, 1500);
        }
        onItemClear(source);
        // Rebinds even when nothing was deleted so the swiped row is redrawn in place.
        notifyDataSetChanged();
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
        private TextView indexTxtView;
        private DrawingBoardView drawingBoardView;
        private View indicatorView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rl_frame_root);
            indexTxtView = itemView.findViewById(R.id.tv_index);
            drawingBoardView = itemView.findViewById(R.id.drawboard_preview);
            indicatorView = itemView.findViewById(R.id.ll_indicator);
        }
    }

    /**
     * The sweep animates the indicator's left padding from 0 to distance over 1000 ms at a
     * constant rate. For a 300 px thumbnail and a 20 px indicator, distance is 280, so the padding
     * moves 0 to 280.
     */
    public void play(final MyViewHolder viewHolder) {
        if (currentFrame < 0) {
            currentFrame = dataDto.getCurrentFrame();
        }
        // A running sweep for the same frame is left alone, so repeated rebinds of that frame
        // don't restart it.
        if (anim == null || !anim.isRunning() || currentFrame != dataDto.getCurrentFrame()) {
            if (anim != null) {
                anim.cancel();
                anim = null;
            }
            if (distance <= 0) {
                distance = viewHolder.drawingBoardView.getWidth() - viewHolder.indicatorView.getWidth();
            }
            // Records which frame this sweep belongs to for the check above.
            currentFrame = dataDto.getCurrentFrame();
            anim = ValueAnimator.ofInt(0, distance);
            anim.setDuration(1000);
            anim.setInterpolator(new LinearInterpolator());

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    // Left padding pushes the indicator's content rightward inside its own view.
                    viewHolder.indicatorView.setPadding(value, 0, 0, 0);
                }
            });
            anim.start();
        }
    }

    public boolean isNeedPlay() {
        return needPlay;
    }

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
        notifyDataSetChanged();
    }
}
