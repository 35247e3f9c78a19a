/*
 * Walks the user through an eight-step design tutorial inside one full-screen dialog, replacing
 * the dialog's content for each step. Each showTutorialN calls showTutorial to inflate its layout
 * and tag the preview and next buttons. It then sends board data or UI state to the
 * TutorialDesignSetListener so the host can set up the screen for that step. clickListener maps
 * each button tag to the neighbouring step, skipping step 3 on tablets in both directions. Tapping
 * the layout outside the buttons dismisses the dialog, and the dismiss listener resets the board
 * to empty data and tells the host to leave tutorial mode.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.DrawingBoardDataDto;
import com.pelderex.pixelpurse.utils.DesignTurorialData;
import com.pelderex.pixelpurse.utils.PreferencesUtils;

public class DesignTutorialDialog extends Dialog {

    private Context context;
    private TutorialDesignSetListener listener;

    public DesignTutorialDialog(@NonNull Context context, @NonNull final TutorialDesignSetListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        // Runs on every dismissal, whichever step is showing, so the host always gets an empty
        // board followed by exitTutorialMode, in that order.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DrawingBoardDataDto dto = new DrawingBoardDataDto(getEmptyData());
                listener.setTutorialData(dto);
                listener.exitTutorialMode();


            }
        });
    }

    /**
     * Step 1 has no preview button; it shows an empty board and points to where a new frame is
     * added.
     */
    public void showTutorial1() {
        showTutorial(R.layout.dialog_design_tutorial_1,
                null, BUTTON_TAG.TUTORIAL_1_NEXT);
        DrawingBoardDataDto dto = new DrawingBoardDataDto(getEmptyData());
        listener.setTutorialData(dto);
        listener.showFrameWhereToAddNew();

    }

    public void showTutorial2() {
        showTutorial(R.layout.dialog_design_tutorial_2,
                BUTTON_TAG.TUTORIAL_2_PREVIEW, BUTTON_TAG.TUTORIAL_2_NEXT);
        // Each step builds a new DTO from the sample data, so moving back and forward never reuses
        // edits from an earlier step.
        DrawingBoardDataDto dto = new DrawingBoardDataDto(DesignTurorialData.getSampleData());
        listener.setTutorialData(dto);
        listener.showFrameSampleList();

    }

    public void showTutorial3() {
        showTutorial(R.layout.dialog_design_tutorial_3,
                BUTTON_TAG.TUTORIAL_3_PREVIEW, BUTTON_TAG.TUTORIAL_3_NEXT);
        // Step 3 disables the toolbar and step 4 enables it again; on tablets, step 3 is skipped
        // both ways, so this flow never disables it there.
        listener.toolsBarStatus(false);


    }

    public void showTutorial4() {
        showTutorial(R.layout.dialog_design_tutorial_4,
                BUTTON_TAG.TUTORIAL_4_PREVIEW, BUTTON_TAG.TUTORIAL_4_NEXT);
        listener.toolsBarStatus(true);
    }

    public void showTutorial5() {
        showTutorial(R.layout.dialog_design_tutorial_5,
                BUTTON_TAG.TUTORIAL_5_PREVIEW, BUTTON_TAG.TUTORIAL_5_NEXT);
        DrawingBoardDataDto dto = new DrawingBoardDataDto(DesignTurorialData.getSampleData());
        // A new frame is created and then selected by index getFrameCount() − 1.
        dto.createNewFrame();
        dto.setCurrentFrame(dto.getFrameCount() - 1);
        listener.setTutorialData(dto);
        // The video tab is hidden for step 5 and shown again in step 6.
        listener.isShowVideoTab(false);

    }

    public void showTutorial6() {
        showTutorial(R.layout.dialog_design_tutorial_6,
                BUTTON_TAG.TUTORIAL_6_PREVIEW, BUTTON_TAG.TUTORIAL_6_NEXT);
        DrawingBoardDataDto dto = new DrawingBoardDataDto(DesignTurorialData.getSampleData());
        // A copy of the old frame is added, but the first frame, index 0, stays selected.
        dto.createNewFrameFromOldFrame();
        dto.setCurrentFrame(0);
        listener.setTutorialData(dto);
        listener.isShowVideoTab(true);
        listener.showVideoWhereToAddNew();
    }

    public void showTutorial7() {
        showTutorial(R.layout.dialog_design_tutorial_7,
                BUTTON_TAG.TUTORIAL_7_PREVIEW, BUTTON_TAG.TUTORIAL_7_NEXT);
        listener.showVideoSampleList();
    }

    /**
     * The last step has no next button; showing it sets the isReadDesignTutorial preference to
     * true, again on each visit.
     */
    public void showTutorial8() {
        showTutorial(R.layout.dialog_design_tutorial_8,
                BUTTON_TAG.TUTORIAL_8_PREVIEW, null);

        PreferencesUtils.putBoolean(getContext(),"isReadDesignTutorial", true);
    }

    private void showTutorial(int layoutId, BUTTON_TAG leftTag, BUTTON_TAG rightTag) {
        View rootView = LayoutInflater.from(context).inflate(layoutId, null);
        // Replaces the previous step's content on the same dialog, so only one step's views exist
        // at a time.
        setContentView(rootView);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DesignTutorialDialog.this.dismiss();
            }
        });

        if (leftTag != null) {
            ColorFilterImageView previewImgView = rootView.findViewById(R.id.iv_btn_preview);
            previewImgView.setOnClickListener(clickListener);
            previewImgView.setTag(leftTag);
        }

        if (rightTag != null) {
            ColorFilterImageView nextImgView = rootView.findViewById(R.id.iv_btn_next);
            nextImgView.setOnClickListener(clickListener);
            nextImgView.setTag(rightTag);
        }

        // Called for every step, even while the dialog is already showing, so the full-screen
        // setup below is applied each time.
        show();
    }


    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show; full width and height plus zero
        // decor padding make the step layout fill the screen.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attrs);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the two buttons set up in showTutorial carry this listener, and each has its
            // BUTTON_TAG set in the same step.
            BUTTON_TAG tag = (BUTTON_TAG) view.getTag();
            switch (tag) {
                case TUTORIAL_1_NEXT:
                    showTutorial2();
                    break;
                case TUTORIAL_2_PREVIEW:
                    showTutorial1();
                    break;
                case TUTORIAL_2_NEXT:
                    // The step after step 2 depends on the device: tablets go straight to step 4.
                    if (AppContext.isTablet(getContext())) {
                        showTutorial4();
                    } else {
                        showTutorial3();
                    }
                    break;
                case TUTORIAL_3_PREVIEW:
                    showTutorial2();
                    break;
                case TUTORIAL_3_NEXT:
                    showTutorial4();
                    break;
                case TUTORIAL_4_PREVIEW:
                    if (AppContext.isTablet(getContext())) {
                        showTutorial2();
                    } else {
                        showTutorial3();
                    }
                    break;
                case TUTORIAL_4_NEXT:
                    showTutorial5();
                    break;
                case TUTORIAL_5_PREVIEW:
                    showTutorial4();
                    break;
                case TUTORIAL_5_NEXT:
                    showTutorial6();
                    break;
                case TUTORIAL_6_PREVIEW:
                    showTutorial5();
                    break;
                case TUTORIAL_6_NEXT:
                    showTutorial7();
                    break;
                case TUTORIAL_7_PREVIEW:
                    showTutorial6();
                    break;
                case TUTORIAL_7_NEXT:
                    showTutorial8();
                    break;

                case TUTORIAL_8_PREVIEW:
                    showTutorial7();
                    break;

                default:
                    break;


            }

        }
    };

    /**
     * The host implements these to set up its own screen for each step; the dialog calls them in
     * step order, and exitTutorialMode always comes last, from the dismiss listener.
     */
    public interface TutorialDesignSetListener {

        void toolsBarStatus(boolean isEnable);

        void isShowVideoTab(boolean isShow);

        void setTutorialData(DrawingBoardDataDto data);

        void showFrameWhereToAddNew();

        void showVideoWhereToAddNew();

        void showFrameSampleList();

        void showVideoSampleList();

        void exitTutorialMode();
    }

    /**
     * Each constant pairs a step with a direction; step 1 has only NEXT and step 8 only PREVIEW.
     */
    enum BUTTON_TAG {
        TUTORIAL_1_NEXT,
        TUTORIAL_2_PREVIEW,
        TUTORIAL_2_NEXT,
        TUTORIAL_3_PREVIEW,
        TUTORIAL_3_NEXT,
        TUTORIAL_4_PREVIEW,
        TUTORIAL_4_NEXT,
        TUTORIAL_5_PREVIEW,
        TUTORIAL_5_NEXT,
        TUTORIAL_6_PREVIEW,
        TUTORIAL_6_NEXT,
        TUTORIAL_7_PREVIEW,
        TUTORIAL_7_NEXT,
        TUTORIAL_8_PREVIEW,
    }

    public int[][] getEmptyData() {
        // A 16 × 32 grid, rows first, with every cell set to Java's default 0.
        return new int[DrawingBoardInterface.BOARD_ROW][DrawingBoardInterface.BOARD_COLUMN];
    }
}
