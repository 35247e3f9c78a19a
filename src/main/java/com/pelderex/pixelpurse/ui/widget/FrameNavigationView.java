/*
 * Builds the frame strip: a horizontal RecyclerView of frames backed by FrameNavigationAdapter, an
 * add-frame button and a SeekBar that selects frames. init creates the adapter and wires the
 * listeners, so it must run before dataChanged or setNeedPlay. After that, dataChanged pushes each
 * new DrawingBoardDataDto into the adapter and moves the list and seek bar. The bar counts SCALE
 * steps per frame, and user moves are turned back into a frame index for
 * DrawingBoardMgmt.FramesListener.frameSelect.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.adapter.FrameNavigationAdapter;
import com.pelderex.pixelpurse.adapter.SimpleItemTouchHelperCallback;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;

public class FrameNavigationView extends LinearLayout {
    private FrameNavigationAdapter myAdapter;

    /**
     * Progress units per frame, so notifySeekbarProgress can place the bar between frames while
     * frame starts fall on multiples of 100.
     */
    public static final int SCALE = 100;
    private RecyclerView mRecyclerView;
    private View addFrameView;
    private SeekBar seekBar;
    /**
     * Set while the user drags the bar so dataChanged does not overwrite its progress mid-drag.
     */
    private boolean isDraggingSeekbar = false;
    private boolean needPlay = false;
    /**
     * Frame index and count last pushed to the bar; -1 makes the first dataChanged update it.
     */
    int oldSelectFrame = -1;
    int oldFramesCount = 0;

    public FrameNavigationView(Context context) {
        super(context);
        initView(context);
    }

    public FrameNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FrameNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.frame_navigation, this);
        mRecyclerView = findViewById(R.id.recycleView);
        addFrameView = findViewById(R.id.rl_add_frame);
        seekBar = findViewById(R.id.sb_frames);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches this layout itself, so it does not fall through to
        // views behind it.
        return true;
    }

    public void init(final DrawingBoardDataDto dataDto, final DrawingBoardMgmt.FramesListener listener) {
        mRecyclerView = findViewById(R.id.recycleView);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));
        myAdapter = new FrameNavigationAdapter(getContext(), dataDto, listener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(myAdapter);
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(myAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        // Drag and swipe gestures on items are handled by SimpleItemTouchHelperCallback over the
        // adapter.
        touchHelper.attachToRecyclerView(mRecyclerView);

        addFrameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.New);
                listener.addNewFrame();
            }
        });
        // Max is frameCount * SCALE, one frame past the last frame's start: 4 frames give 400
        // while frame 3 starts at 300.
        seekBar.setMax(dataDto.getFrameCount() * SCALE);
        seekBar.setProgress(dataDto.getCurrentFrame() * SCALE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Integer division picks the frame: progress 250 gives frame 2, and progress
                    // 400 on a 4-frame bar gives 4, clamped to 3 below.
                    int position = progress / SCALE;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position > (myAdapter.getItemCount() - 1)) {
                        position = myAdapter.getItemCount() - 1;
                    }
                    // Only user moves select frames; programmatic setProgress calls pass fromUser
                    // false and so do not loop back into the listener.
                    listener.frameSelect(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDraggingSeekbar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isDraggingSeekbar = false;
            }
        });
    }

    public void dataChanged(DrawingBoardDataDto dataDto) {
        // The adapter takes the new data and rebuilds all items before the list scrolls to the
        // current frame.
        myAdapter.setDataDto(dataDto);
        myAdapter.notifyDataSetChanged();
        mRecyclerView.smoothScrollToPosition(dataDto.getCurrentFrame());
        // The bar is reset only when the frame or frame count changed and no drag is active; a
        // change skipped during a drag is applied by the next call, since the cached values stay
        // old.
        if (!isDraggingSeekbar && (oldSelectFrame != dataDto.getCurrentFrame() || oldFramesCount != dataDto.getFrameCount())) {
            seekBar.setMax(dataDto.getFrameCount() * SCALE);
            seekBar.setProgress(dataDto.getCurrentFrame() * SCALE);
            oldSelectFrame = dataDto.getCurrentFrame();
            oldFramesCount = dataDto.getFrameCount();
        }
    }

    public void notifySeekbarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
                state) {
            // Every item but the first gets a left gap of space pixels.
            if (parent.getChildPosition(view) != 0)
                outRect.left = space;
        }

    }

    public boolean isNeedPlay() {
        return needPlay;
    }

    public void setNeedPlay(boolean needPlay) {
        this.needPlay = needPlay;
        // myAdapter is created in init, so this needs init first.
        myAdapter.setNeedPlay(needPlay);
    }

    public void setAddFrameButtonStatus(boolean bool) {
        addFrameView.setEnabled(bool);
    }
}
