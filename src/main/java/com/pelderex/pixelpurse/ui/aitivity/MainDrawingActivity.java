/*
 * Runs the drawing screen around one DrawingBoardInterface. Tool, move and stamp clicks call into
 * it, and each change ends in framesChanged, so the tools bar redraws its frame strip from
 * getDrawingData. The four tab fragments are made once in initView and afterwards only shown or
 * hidden. The two storage fragments hand a picked item back through StoreFramesListener: a stored
 * frame is added to the drawing, while a stored clip replaces it. The design tutorial puts the
 * current drawing aside, drives tabs and sample data through its listener and restores the drawing
 * on exit. Headset and transfer events arrive through EventBus on the main thread.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tortenia.comwirelite2.ComWireUtils;
import com.tortenia.comwirelite2.ProtocolEvent;
import com.tortenia.comwirelite2.ProtocolMgmt;
import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.model.PixelModel;
import com.pelderex.pixelpurse.model.PixelModelMgmt;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.fragment.DisplacementControlFragment;
import com.pelderex.pixelpurse.ui.fragment.FrameStorageFragment;
import com.pelderex.pixelpurse.ui.fragment.StampFragment;
import com.pelderex.pixelpurse.ui.fragment.VideoClipStorageFragment;
import com.pelderex.pixelpurse.ui.widget.ColorPlateSelectedView;
import com.pelderex.pixelpurse.ui.widget.DesignTutorialDialog;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardMgmt;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardView;
import com.pelderex.pixelpurse.ui.widget.ToolsBarView;
import com.pelderex.pixelpurse.utils.PreferencesUtils;
import com.pelderex.pixelpurse.utils.ProgressUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 绘制界面: the board, its tools and colours, the tools bar with the frame strip, and four tabs
 * (move, stamps, frame storage, clip storage).
 */
public class MainDrawingActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Read by the storage fragments when they are created: in tutorial mode they start empty.
     */
    public static boolean isTutorialMode = false;

    /**
     * Created in initView; every board change goes through it.
     */
    private DrawingBoardInterface drawingBoardMgmt;
    private ToolsBarView toolsBarView;
    private View drawImgView;
    private View eraserImgView;
    /**
     * tabViews[i] pairs with tabFragments[i]; onClick and switchFragment both rely on that order.
     */
    private View[] tabViews;
    private Fragment[] tabFragments;
    /**
     * The tab now shown; it is null until the first switch, so that switch hides nothing.
     */
    private Fragment mCurrentFragment;
    private StampFragment stampFragment;
    private FrameStorageFragment frameStorageFragment;
    private VideoClipStorageFragment videoClipStorageFragment;
    /**
     * The drawing put aside while the design tutorial shows its samples.
     */
    private DrawingBoardDataDto drawingBeforeTutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Fragments that the manager puts back after a recreation are dropped, since the screen
        // adds its own, wired ones.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // commitNow removes each fragment at once, before the layout and initView add the new
            // ones.
            getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
        setContentView(R.layout.activity_main_drawing);
        // Paired with unregister in onDestroy, so onMessageEvent only runs while the screen
        // exists.
        EventBus.getDefault().register(this);
        // getBoolean defaults to false, so the tutorial runs until "isReadDesignTutorial" is
        // stored as true, or whenever the intent asks for it; this class never stores that key.
        isTutorialMode = getIntent().getBooleanExtra("tutorialMode", false)
                || !PreferencesUtils.getBoolean(this, "isReadDesignTutorial");
        initView();
        // Runs only after initView, since the tutorial reads the board and switches the fragments
        // made there.
        if (isTutorialMode) {
            showDesignTutorial();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        DrawingBoardView drawingBoardView = findViewById(R.id.drawingBoardView);
        toolsBarView = findViewById(R.id.tools_bar_view);
        // The first two callbacks forward straight to the tools bar; only the canBack flag of a
        // history change is passed on.
        drawingBoardMgmt = new DrawingBoardMgmt(drawingBoardView, new DrawingBoardMgmt.DataListener() {
            @Override
            public void dataChanged(DrawingBoardDataDto drawingBoardDataDto) {
                toolsBarView.dataChanged(drawingBoardDataDto);
            }

            @Override
            public void historyStepsChanged(DrawingBoardDataDto drawingBoardDataDto, boolean canBack) {
                toolsBarView.historyStepsChanged(canBack);
            }

            @Override
            public void currFramedataChanged(int position) {
                // A stroke or stamp changed the frame: a later rotation starts from it as shown.
                drawingBoardMgmt.deleteFrameRotateStatusDto(position);
                framesChanged();
            }
        });
        // init needs the board manager, so it follows the manager's construction.
        toolsBarView.init(drawingBoardMgmt);
        // Starts from the current headset flag; onMessageEvent keeps it up to date.
        toolsBarView.setHeadSetStatus(AppContext.isInsertHeadset);
        toolsBarView.setClickListener(new ToolsBarView.MainClickListener() {
            @Override
            public void clickSave() {
                showSaveOrPreviewDialog();
            }

            @Override
            public void clickHelp() {
                // Help replays the tutorial from its first step, whether or not it was read
                // before.
                MediaPlayerManager.getInstance(MainDrawingActivity.this).playSound(SoundEnum.Enter);
                showDesignTutorial();
            }
        });

        ColorPlateSelectedView colorPlateSelectedView = findViewById(R.id.select_color);
        // Eight selectors in this order; the value a pick reports goes unchanged to
        // setSelectColor.
        colorPlateSelectedView.setColorResIds(new int[]{R.drawable.color_selector_black,
                R.drawable.color_selector_blue, R.drawable.color_selector_green,
                R.drawable.color_selector_red, R.drawable.color_selector_light_blue,
                R.drawable.color_selector_yellow, R.drawable.color_selector_pink,
                R.drawable.color_selector_white});
        colorPlateSelectedView.setOnColorSelectedListener(new ColorPlateSelectedView.onColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                drawingBoardMgmt.setSelectColor(color);
            }
        });
        // Sets the board to the palette's default before any pick, so both agree at the start.
        drawingBoardMgmt.setSelectColor(ColorPlateSelectedView.DEFAULT_COLOR);

        drawImgView = findViewById(R.id.iv_tool_draw);
        eraserImgView = findViewById(R.id.iv_tool_eraser);
        int[] toolIds = {R.id.iv_tool_draw, R.id.iv_tool_eraser, R.id.iv_tool_flip_horizontal,
                R.id.iv_tool_flip_vertical, R.id.iv_tool_rotate_left, R.id.iv_tool_rotate_right, R.id.iv_tool_clear};
        // All seven tools share onClick, which tells them apart by id.
        for (int id : toolIds) {
            findViewById(id).setOnClickListener(this);
        }

        DrawingBoardMgmt.StoreFramesListener frameListener = new DrawingBoardMgmt.StoreFramesListener() {
            @Override
            public void storeFrameSelect(DrawingBoardDataDto drawingBoardDataDto) {
                // Only frame 0 of the picked item goes to createFrameFromAssignFrame. The rest of
                // the drawing is kept, unlike a picked clip, which rebuilds the drawing through
                // setDrawingData.
                drawingBoardMgmt.createFrameFromAssignFrame(drawingBoardDataDto.getFrameDataCopy(0));
            }
        };
        DrawingBoardMgmt.StoreFramesListener clipListener = new DrawingBoardMgmt.StoreFramesListener() {
            @Override
            public void storeFrameSelect(DrawingBoardDataDto drawingBoardDataDto) {
                // A copy, so drawing on the board leaves the stored clip as it is.
                setDrawingData(new DrawingBoardDataDto(drawingBoardDataDto.getFrameData()));
            }
        };
        stampFragment = new StampFragment();
        frameStorageFragment = new FrameStorageFragment();
        frameStorageFragment.setListener(frameListener);
        videoClipStorageFragment = new VideoClipStorageFragment();
        videoClipStorageFragment.setListener(clipListener);
        // The move tab needs no later calls from this class, so it is kept only in this array.
        tabFragments = new Fragment[]{new DisplacementControlFragment(), stampFragment, frameStorageFragment,
                videoClipStorageFragment};
        tabViews = new View[]{findViewById(R.id.iv_tab_displacement), findViewById(R.id.iv_tab_stamp),
                findViewById(R.id.iv_tab_frame_storage), findViewById(R.id.iv_tab_video_clip_storage)};
        for (View tabView : tabViews) {
            tabView.setOnClickListener(this);
        }
        // Must follow the creation of stampFragment, because setDrawingPattern(DRAW_MANUAL) calls
        // its reset.
        switchFragment(tabFragments[0]);
        setDrawingPattern(DrawingBoardInterface.Pattern.DRAW_MANUAL);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks are checked first and return before the tool switch, so they skip
        // framesChanged.
        for (int i = 0; i < tabViews.length; i++) {
            if (v == tabViews[i]) {
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Tab);
                switchFragment(tabFragments[i]);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.iv_tool_draw:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Select);
                setDrawingPattern(DrawingBoardInterface.Pattern.DRAW_MANUAL);
                break;
            case R.id.iv_tool_eraser:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Select);
                setDrawingPattern(DrawingBoardInterface.Pattern.ERASER);
                break;
            case R.id.iv_tool_flip_horizontal:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Transform);
                drawingBoardMgmt.flipHorizontal();
                break;
            case R.id.iv_tool_flip_vertical:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Transform);
                drawingBoardMgmt.flipVertical();
                break;
            case R.id.iv_tool_rotate_left:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Transform);
                drawingBoardMgmt.leftRotate90Degree();
                break;
            case R.id.iv_tool_rotate_right:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Transform);
                drawingBoardMgmt.rightRotate90Degree();
                break;
            case R.id.iv_tool_clear:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Delete);
                drawingBoardMgmt.clearCurrentFrame();
                break;
        }
        // Runs after every tool click, including draw and eraser, which change no frame; an
        // unknown id also lands here.
        framesChanged();
    }

    /**
     * Draw and eraser are highlighted while they are the pattern; a stamp highlights neither.
     */
    private void setDrawingPattern(DrawingBoardInterface.Pattern pattern) {
        drawingBoardMgmt.setDrawingPatter(pattern);
        drawImgView.setSelected(pattern == DrawingBoardInterface.Pattern.DRAW_MANUAL);
        eraserImgView.setSelected(pattern == DrawingBoardInterface.Pattern.ERASER);
        // Only GRAPHIC skips stampFragment.reset; clickStamp relies on this when it sets GRAPHIC
        // right after choosing a model.
        if (pattern != DrawingBoardInterface.Pattern.GRAPHIC) {
            stampFragment.reset();
        }
    }

    /**
     * Lets the frame strip show the frames as they are now.
     */
    private void framesChanged() {
        // Reads the whole drawing again each time rather than passing on only what changed.
        toolsBarView.dataChanged(drawingBoardMgmt.getDrawingData());
    }

    private void setDrawingData(DrawingBoardDataDto data) {
        // The board takes the given drawing whole, and the strip is refreshed right after.
        drawingBoardMgmt.initDrawingBoard(data);
        framesChanged();
    }

    private void switchFragment(Fragment showedFragment) {
        for (int i = 0; i < tabFragments.length; i++) {
            // Highlights are set even when the chosen tab is already shown.
            tabViews[i].setSelected(tabFragments[i] == showedFragment);
        }
        // Choosing the tab already shown stops here, before any transaction.
        if (mCurrentFragment == showedFragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Each fragment is added once and afterwards only shown or hidden, so it keeps its view
        // and state across tab switches.
        if (showedFragment.isAdded()) {
            fragmentTransaction.show(showedFragment);
        } else {
            fragmentTransaction.add(R.id.fl_container, showedFragment);
        }
        // The isAdded check covers the first switch and any tab not yet attached.
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            fragmentTransaction.hide(mCurrentFragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost of the change being lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        // The tutorial fills a tab's list right after showing it, so the fragment is made at once.
        getSupportFragmentManager().executePendingTransactions();
        mCurrentFragment = showedFragment;
    }

    /**
     * Every case, even the default one, plays the sound and refreshes the strip.
     */
    public void clickDisplacement(DisplacementControlFragment.DisplacementType type) {
        MediaPlayerManager.getInstance(this).playSound(SoundEnum.Move);
        switch (type) {
            case UP:
                drawingBoardMgmt.moveUp();
                break;
            case DOWN:
                drawingBoardMgmt.moveDown();
                break;
            case LEFT:
                drawingBoardMgmt.moveLeft();
                break;
            case RIGHT:
                drawingBoardMgmt.moveRight();
                break;
            default:
                break;
        }
        framesChanged();
    }

    /**
     * Stamps are the Mock models of stamp.csv, named '1' to '5' in StampType order.
     */
    public void clickStamp(StampFragment.StampType type) {
        MediaPlayerManager.getInstance(this).playSound(SoundEnum.Select);
        if (type == StampFragment.StampType.NONE) {
            setDrawingPattern(DrawingBoardInterface.Pattern.DRAW_MANUAL);
        } else {
            // '1' + ordinal picks the model's char: ordinal 2 gives '3'. The model is set before
            // the pattern switches to GRAPHIC.
            drawingBoardMgmt.setPixelModel(PixelModelMgmt.getInstance(getApplicationContext())
                    .getPixelModel(PixelModel.ModelStyle.StampStyle, (char) ('1' + type.ordinal())));
            setDrawingPattern(DrawingBoardInterface.Pattern.GRAPHIC);
        }
    }

    /**
     * The board saves first; the fragment is told only after saveCurrentFrame returns, and
     * clickVideoClipStorage keeps the same order with saveAllFrame.
     */
    public void clickFrameStorage() {
        MediaPlayerManager.getInstance(this).playSound(SoundEnum.Save);
        drawingBoardMgmt.saveCurrentFrame();
        frameStorageFragment.addNewFrame();
    }

    public void clickVideoClipStorage() {
        MediaPlayerManager.getInstance(this).playSound(SoundEnum.Save);
        drawingBoardMgmt.saveAllFrame();
        videoClipStorageFragment.addNewVideo();
    }

    private void showSaveOrPreviewDialog() {
        // Two checks come before any dialog: a headset must be in, and ComWireUtils must accept
        // the drawing's model count. Either failure shows a toast and returns.
        if (!AppContext.isInsertHeadset) {
            Toast.makeText(this, getString(R.string.headerset_out), Toast.LENGTH_LONG).show();
            return;
        }
        if (ComWireUtils.isExceedModelNumbers(drawingBoardMgmt.getDrawingData())) {
            Toast.makeText(this, getString(R.string.exceed_model_numbers), Toast.LENGTH_LONG).show();
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_or_preview, null);
        // One listener serves both buttons. Its parameter hides the outer view and is the clicked
        // button, so iv_preivew gives true and iv_save gives false.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the progress dialog opens, and the drawing is read at
                // click time.
                dialog.dismiss();
                MediaPlayerManager.getInstance(MainDrawingActivity.this).playSound(SoundEnum.Download);
                ProgressUtil.showProgressDialog(MainDrawingActivity.this, null);
                ProtocolMgmt.getInstance().startFrameAnimation(drawingBoardMgmt.getDrawingData(), view.getId() == R.id.iv_preivew);
            }
        };
        view.findViewById(R.id.iv_preivew).setOnClickListener(listener);
        view.findViewById(R.id.iv_save).setOnClickListener(listener);
        dialog.setContentView(view);
        dialog.show();
    }

    private void showDesignTutorial() {
        // Set here as well, because help can open the tutorial after onCreate; storage fragments
        // created from now on start empty.
        isTutorialMode = true;
        // Keeps the frames and the current frame index so exitTutorialMode can restore them.
        drawingBeforeTutorial = new DrawingBoardDataDto(drawingBoardMgmt.getDrawingData().getFrameData(),
                drawingBoardMgmt.getDrawingData().getCurrentFrame());
        new DesignTutorialDialog(this, new DesignTutorialDialog.TutorialDesignSetListener() {
            @Override
            public void toolsBarStatus(boolean isEnable) {
                toolsBarView.setOpenToolsBar(isEnable);
            }

            @Override
            public void isShowVideoTab(boolean isShow) {
                // true shows the clip tab, false the frame tab.
                switchFragment(isShow ? videoClipStorageFragment : frameStorageFragment);
            }

            @Override
            public void setTutorialData(DrawingBoardDataDto data) {
                setDrawingData(data);
            }

            @Override
            public void showFrameWhereToAddNew() {
                // Switches to the frame tab before asking it to show where to add.
                switchFragment(frameStorageFragment);
                frameStorageFragment.showTutorialToAddNew();
            }

            @Override
            public void showVideoWhereToAddNew() {
                videoClipStorageFragment.showTutorialToAddNew();
            }

            @Override
            public void showFrameSampleList() {
                frameStorageFragment.showTutorial();
            }

            @Override
            public void showVideoSampleList() {
                videoClipStorageFragment.showTutorial();
            }

            @Override
            public void exitTutorialMode() {
                // The flag is cleared before the storage lists refresh, so updateView runs outside
                // tutorial mode.
                isTutorialMode = false;
                setDrawingData(drawingBeforeTutorial);
                frameStorageFragment.updateView();
                videoClipStorageFragment.updateView();
            }
        }).showTutorial1();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProtocolEvent event) {
        // HeadSetOn passes true and HeadSetOut false; other events leave the tools bar alone.
        if (event instanceof ProtocolEvent.HeadSetOn || event instanceof ProtocolEvent.HeadSetOut) {
            toolsBarView.setHeadSetStatus(event instanceof ProtocolEvent.HeadSetOn);
        }
        // While the text screen is open it ends the transfers itself.
        if (!AppContext.isTextPreViewActivate) {
            // Transfer handling lives in TextPreviewActivity's static handler, which this screen
            // shares.
            TextPreviewActivity.handleProtocolEvent(this, event);
        }
    }
}
