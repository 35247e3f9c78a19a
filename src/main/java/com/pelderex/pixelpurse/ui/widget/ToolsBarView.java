/*
 * Implements the drawing screen's tool bar, which holds the frame navigation strip and buttons for
 * undo, play/pause, stop, copying a frame, save, help and opening TextPreviewActivity. The
 * constructors only inflate and find views. init must then supply the DrawingBoardInterface that
 * every listener and setPlaying call into, so it has to run before any click. Playback is started
 * through drawingBoardMgmt.play with this view's animator listeners, which move the seekbar and
 * the current frame. On non-tablets the bar slides up and down by 280 pixels of translationY when
 * tapped, while tablets keep it fixed.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.aitivity.TextPreviewActivity;

public class ToolsBarView extends LinearLayout {

    private FrameNavigationView frameNavigationView;
    private ColorFilterImageView backImgView;
    private ColorFilterImageView playImgView;
    private ColorFilterImageView newCopyImgView;
    private ColorFilterImageView saveImgView;
    private ColorFilterImageView helpImgView;

    private DrawingBoardInterface drawingBoardMgmt;

    /**
     * Set by the play button, the stop button and the end-of-animation callback, always through
     * setPlaying so the icons and button states follow it.
     */
    private boolean isPlaying = false;

    /**
     * These two defaults apply to phones; initView switches both for tablets.
     */
    private boolean isToolsBarDefaultOpen = false;
    private boolean canToolsBarHidden = true;

    /**
     * Starts false. It is only ever changed through setOpenToolsBar, or set once in init on
     * phones.
     */
    private boolean isOpenToolsBar;
    private MainClickListener clickListener;

    /**
     * Both listeners are created once in initListener and passed to drawingBoardMgmt.play each
     * time playback starts.
     */
    private AnimatorListenerAdapter animatorListenerAdapter;
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener;

    public ToolsBarView(Context context) {
        super(context);
        initView(context);
    }

    public ToolsBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToolsBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * On tablets the bar gets a different background, counts as already open and never gets the
     * tap-to-hide listener.
     */
    private void initView(Context context) {
        if (AppContext.isTablet(context)) {
            setBackgroundResource(R.drawable.tools_bar_bg_down);
            isToolsBarDefaultOpen = true;
            canToolsBarHidden = false;
        }

        LayoutInflater.from(context).inflate(R.layout.tools_bar_view, this);
        frameNavigationView = findViewById(R.id.frame_navigation_view);
        backImgView = findViewById(R.id.iv_btn_back);
        playImgView = findViewById(R.id.iv_btn_play);
        newCopyImgView = findViewById(R.id.iv_btn_new_copy);
        saveImgView = findViewById(R.id.iv_btn_preview_save);
        helpImgView = findViewById(R.id.iv_btn_help);
    }

    /**
     * Must be called once after construction. Until it runs, drawingBoardMgmt is null and any
     * click or setPlaying call would fail.
     */
    public void init(final DrawingBoardInterface drawingBoardManager) {
        this.drawingBoardMgmt = drawingBoardManager;
        initFrameNavigationView();
        initListener();
        setClickable(true);
        setFocusable(true);
        if (!isToolsBarDefaultOpen) {
            isOpenToolsBar = false;
            // On phones this slides the bar 280 pixels down from its current translation, for
            // example from 0 to 280, so it starts closed.
            updateToolsBarStatus();
        }
        // The back button starts enabled only if the board reports an undo step.
        historyStepsChanged(drawingBoardManager.canBack());
    }

    private void initFrameNavigationView() {
        // Forwards the navigation strip's frame events straight to the board manager.
        frameNavigationView.init(drawingBoardMgmt.getDrawingData(), new DrawingBoardMgmt.FramesListener() {
            @Override
            public void frameSelect(int frameIndex) {
                drawingBoardMgmt.setCurrentFrame(frameIndex);
            }

            @Override
            public void addNewFrame() {
                drawingBoardMgmt.createFrame();
            }

            @Override
            public void deleteFrame(int frameIndex) {
                drawingBoardMgmt.deleteFrame(frameIndex);
            }

            @Override
            public void swapFrame(int srcPosition, int dstPosition) {
                int currentFrame = drawingBoardMgmt.getDrawingData().getCurrentFrame();
                // When the swap moves the selected frame or puts another frame in its place, the
                // same index is selected again so the board picks up the frame now stored there.
                if (srcPosition == currentFrame || dstPosition == currentFrame) {
                    drawingBoardMgmt.setCurrentFrame(currentFrame);
                }
                drawingBoardMgmt.swapFrameRotateStatusDto(srcPosition, dstPosition);
            }
        });
    }

    public boolean isOpenToolsBar() {
        return isOpenToolsBar;
    }

    /**
     * Acts only on a real change. Because slideView moves relative to the current offset,
     * repeating the same state would otherwise push the bar another 280 pixels.
     */
    public void setOpenToolsBar(boolean isOpenToolsBar) {
        if (this.isOpenToolsBar != isOpenToolsBar) {
            this.isOpenToolsBar = isOpenToolsBar;
            updateToolsBarStatus();
        }
    }

    /**
     * Opening moves the bar up 280 pixels and closing moves it down 280. Starting from 0, the init
     * close gives 280 and a later open returns to 0.
     */
    public void updateToolsBarStatus() {
        if (isOpenToolsBar) {
            slideView(this, 500, -280);
        } else {
            slideView(this, 500, 280);
        }
    }

    public void slideView(View view, long duration, float moveY) {
        float curTranslationY = view.getTranslationY();
        // Animates translationY from its present value to that value plus moveY over duration
        // milliseconds.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                curTranslationY, curTranslationY + moveY);
        animator.setDuration(duration);
        animator.start();
    }

    private void initListener() {
        animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When playback finishes, the playing state is cleared and the seekbar returns to
                // 0.
                super.onAnimationEnd(animation);
                setPlaying(false);
                frameNavigationView.notifySeekbarProgress(0);
            }
        };
        animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The board's animator must produce Integer values for this cast. Each frame
                // covers SCALE progress units, so a progress of 2*SCALE plus a remainder selects
                // frame 2.
                int progress = (int) valueAnimator.getAnimatedValue();
                // each frame spans FrameNavigationView.SCALE progress units
                int frameIndex = progress / FrameNavigationView.SCALE;
                frameNavigationView.notifySeekbarProgress(progress);
                // An index past the last frame, such as a progress of exactly frameCount*SCALE at
                // the end of the run, falls back to frame 0 instead of selecting a missing frame.
                if (frameIndex > drawingBoardMgmt.getDrawingData().getFrameCount() - 1) {
                    frameIndex = 0;
                }
                drawingBoardMgmt.setCurrentFrame(frameIndex);
            }
        };

        backImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Undo);
                // Undo. While playing, setPlaying disables this button, so an undo cannot change
                // frames mid-playback.
                drawingBoardMgmt.lastStep();
            }
        });
        newCopyImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.New);
                drawingBoardMgmt.createFrameFromOldFrame();
            }
        });
        saveImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save and help are passed to the owner and ignored if no MainClickListener has
                // been set.
                if (clickListener != null) {
                    clickListener.clickSave();
                }
            }
        });
        helpImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.clickHelp();
                }
            }
        });
        playImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Playback);
                // The state is flipped first and the branch then reads the new value: true starts
                // play with this view's listeners, false pauses.
                setPlaying(!isPlaying);
                if (isPlaying) {
                    drawingBoardMgmt.play(animatorListenerAdapter, animatorUpdateListener);
                } else {
                    drawingBoardMgmt.pause();
                }
            }
        });
        findViewById(R.id.iv_btn_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Playback);
                // Stop always clears the playing state, even if playback was not running, before
                // telling the board to stop.
                setPlaying(false);
                drawingBoardMgmt.stop();
            }
        });

        findViewById(R.id.iv_btn_abc).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Enter);
                Intent intent =new Intent(getContext(), TextPreviewActivity.class);
                getContext().startActivity(intent);
            }
        });

        // Phones only. Tapping the bar background toggles it open or closed, and the Tab sound
        // plays only when it opens.
        if (canToolsBarHidden) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setOpenToolsBar(!isOpenToolsBar);
                    if (isOpenToolsBar) {
                        MediaPlayerManager.getInstance(getContext()).playSound(SoundEnum.Tab);
                    }
                }
            });
        }
    }

    /**
     * Called by the owner when the drawing data changes. It refreshes the navigation strip and
     * rechecks the 100-frame limit for adding frames.
     */
    public void dataChanged(DrawingBoardDataDto drawingBoardDataDto) {
        frameNavigationView.dataChanged(drawingBoardDataDto);
        updateAddFrameButtonStatus(drawingBoardDataDto.getFrameCount());
    }

    /**
     * Adding frames is disabled while playing and once there are 100 or more.
     */
    private void updateAddFrameButtonStatus(int frameCount) {
        setAddFrameButtonStatus(!isPlaying && frameCount < 100);
    }

    /**
     * Enables or disables the back button according to whether an undo step is available.
     */
    public void historyStepsChanged(boolean isEnable) {
        backImgView.setEnabled(isEnable);
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Holds the back button's enabled state from the moment playback starts.
     */
    boolean isBackButtonEnable;

    public void setPlaying(boolean playing) {
        boolean wasPlaying = isPlaying;
        isPlaying = playing;
        if (isPlaying) {
            playImgView.setImageResource(R.drawable.btn_pause);
            // The back button's state is saved before it is disabled, so stopping restores it.
            // Only a change from playing restores it, so a stop before any playback keeps it.
            isBackButtonEnable = backImgView.isEnabled();
            backImgView.setEnabled(false);
            frameNavigationView.setNeedPlay(true);
        } else {
            playImgView.setImageResource(R.drawable.btn_play);
            if (wasPlaying) {
                backImgView.setEnabled(isBackButtonEnable);
            }
            frameNavigationView.setNeedPlay(false);
        }
        // Rechecks the add-frame buttons with the new playing state. For example, with 40 frames
        // they are enabled when playback stops and disabled when it starts.
        updateAddFrameButtonStatus(drawingBoardMgmt.getFramesCount());
    }

    public void setClickListener(MainClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHeadSetStatus(boolean isOn) {
        // Enables or disables only the save button.
        saveImgView.setEnabled(isOn);
    }

    public void setAddFrameButtonStatus(boolean isOn) {
        // Keeps the copy-frame button and the navigation strip's own add-frame button in the same
        // state.
        newCopyImgView.setEnabled(isOn);
        frameNavigationView.setAddFrameButtonStatus(isOn);
    }

    /**
     * Implemented by the owner of this bar to handle the save and help buttons, which this view
     * does not handle itself.
     */
    public interface MainClickListener {
        public void clickSave();

        public void clickHelp();
    }
}
