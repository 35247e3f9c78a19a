/*
 * Runs an eleven-page text tutorial inside one reused dialog that fills the screen. Each public
 * showTutorialN method passes its layout and button tags to showTutorial, which swaps the content
 * view and tags the preview and next buttons. The shared clickListener reads a tag and opens the
 * neighbouring page. Pages 3, 4, 5 and 10 push a sample TextRecordDto to the listener, tapping the
 * page background dismisses the dialog, and reaching page 11 stores "isReadTextTutorial" as true.
 */
package com.pelderex.pixelpurse.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.TextRecordDto;
import com.pelderex.pixelpurse.model.PixelModel;
import com.pelderex.pixelpurse.utils.PreferencesUtils;

/**
 * Only one dialog instance is used for every page: moving between pages replaces the content view
 * and calls show again rather than opening a new dialog.
 */
public class TextTutorialDialog extends Dialog {

    /**
     * Kept for LayoutInflater in showTutorial, which inflates a new root view for every page
     * change.
     */
    private Context context;
    /**
     * Called without a null check from the dismiss handler and from pages 3, 4, 5 and 10, so it
     * must be non-null for the dialog's whole life.
     */
    private TutorialTextSetListener listener;

    public TextTutorialDialog(@NonNull Context context, @NonNull TutorialTextSetListener listener) {
        // The dialog uses the R.style.CustomDialog theme; show() then stretches the window to full
        // screen.
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        // Any dismissal sends a record whose text is a single space, in the default text colour on
        // background 0. This overrides whatever sample text the last page pushed to the listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                TextRecordDto textDto = new TextRecordDto();
                textDto.setText(" ");
                textDto.setTextColor(ColorPlateSelectedView.DEFAULT_COLOR);
                textDto.setFontStyle(PixelModel.ModelStyle.FontStyle2.name());
                textDto.setBgColor(0);
                // Speed 13 is the same value every sample page sends, so only the text and colours
                // differ at the end.
                textDto.setSpeed(13);
                // The false flag turns off the background-colour display that page 4 turns on.
                listener.tutorialText(textDto,false);
            }
        });
    }

    public void showTutorial1() {
        // Page 1 passes a null preview tag, so showTutorial never looks up iv_btn_preview and that
        // layout does not need one.
        showTutorial(R.layout.dialog_text_tutorial_1, null, BUTTON_TAG.TUTORIAL_1_NEXT);
    }

    public void showTutorial2() {
        showTutorial(R.layout.dialog_text_tutorial_2, BUTTON_TAG.TUTORIAL_2_PREVIEW, BUTTON_TAG.TUTORIAL_2_NEXT);
    }

    public void showTutorial3() {
        showTutorial(R.layout.dialog_text_tutorial_3, BUTTON_TAG.TUTORIAL_3_PREVIEW, BUTTON_TAG.TUTORIAL_3_NEXT);
        // The sample record is sent after the page is shown: text colour 1 on background 0, with
        // the background-colour flag false.
        TextRecordDto textDto = new TextRecordDto();
        textDto.setText("Smart Girls Rule!");
        textDto.setTextColor(1);
        textDto.setFontStyle(PixelModel.ModelStyle.FontStyle2.name());
        textDto.setBgColor(0);
        textDto.setSpeed(13);
        listener.tutorialText(textDto,false);
    }

    public void showTutorial4() {
        showTutorial(R.layout.dialog_text_tutorial_4, BUTTON_TAG.TUTORIAL_4_PREVIEW, BUTTON_TAG.TUTORIAL_4_NEXT);
        TextRecordDto textDto = new TextRecordDto();
        textDto.setText("Smart Girls Rule!");
        textDto.setTextColor(1);
        textDto.setFontStyle(PixelModel.ModelStyle.FontStyle2.name());
        // Page 4 changes the background to 2 and is the only page that passes true to the
        // listener.
        textDto.setBgColor(2);
        textDto.setSpeed(13);
        listener.tutorialText(textDto,true);
    }

    public void showTutorial5() {
        showTutorial(R.layout.dialog_text_tutorial_5, BUTTON_TAG.TUTORIAL_5_PREVIEW, BUTTON_TAG.TUTORIAL_5_NEXT);
        TextRecordDto textDto = new TextRecordDto();
        textDto.setText("Smart Girls Rule!");
        textDto.setTextColor(1);
        textDto.setFontStyle(PixelModel.ModelStyle.FontStyle2.name());
        textDto.setBgColor(2);
        textDto.setSpeed(13);
        // Page 5 sends the same record as page 4 but with the flag false. Stepping back from 5 to
        // 4 sends true again, because each page re-sends its record every time it is shown.
        listener.tutorialText(textDto,false);
    }

    public void showTutorial6() {
        showTutorial(R.layout.dialog_text_tutorial_6, BUTTON_TAG.TUTORIAL_6_PREVIEW, BUTTON_TAG.TUTORIAL_6_NEXT);
    }

    public void showTutorial7() {
        showTutorial(R.layout.dialog_text_tutorial_7, BUTTON_TAG.TUTORIAL_7_PREVIEW, BUTTON_TAG.TUTORIAL_7_NEXT);
    }

    public void showTutorial8() {
        showTutorial(R.layout.dialog_text_tutorial_8, BUTTON_TAG.TUTORIAL_8_PREVIEW, BUTTON_TAG.TUTORIAL_8_NEXT);
    }

    public void showTutorial9() {
        showTutorial(R.layout.dialog_text_tutorial_9, BUTTON_TAG.TUTORIAL_9_PREVIEW, BUTTON_TAG.TUTORIAL_9_NEXT);
    }

    public void showTutorial10() {
        showTutorial(R.layout.dialog_text_tutorial_10, BUTTON_TAG.TUTORIAL_10_PREVIEW, BUTTON_TAG.TUTORIAL_10_NEXT);
        // Page 10 keeps page 5's colours and speed but changes the text.
        TextRecordDto textDto = new TextRecordDto();
        textDto.setText("#Amazeblogs");
        textDto.setTextColor(1);
        textDto.setFontStyle(PixelModel.ModelStyle.FontStyle2.name());
        textDto.setBgColor(2);
        textDto.setSpeed(13);
        listener.tutorialText(textDto,false);
    }

    public void showTutorial11() {
        // The last page passes a null next tag, so it has only a preview button and no iv_btn_next
        // lookup.
        showTutorial(R.layout.dialog_text_tutorial_11, BUTTON_TAG.TUTORIAL_11_PREVIEW, null);
        // Written each time page 11 is shown, including when it is reached again from the page 10
        // to 11 path. Dismissing earlier leaves the preference unset.
        PreferencesUtils.putBoolean(getContext(), "isReadTextTutorial", true);
    }


    /**
     * Shared by every page. A non-null tag requires the layout to contain the matching view id,
     * because findViewById returning null would make the following setOnClickListener call throw.
     * A null tag skips that button entirely.
     */
    private void showTutorial(int layout, BUTTON_TAG buttonPreview, BUTTON_TAG buttonNext) {
        View rootView = LayoutInflater.from(context).inflate(layout, null);
        setContentView(rootView);
        // Tapping anywhere that is not a button with its own listener reaches the root view and
        // dismisses, which in turn sends the blank record.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        if (buttonPreview != null) {
            ColorFilterImageView previewImgView = rootView.findViewById(R.id.iv_btn_preview);
            previewImgView.setOnClickListener(clickListener);
            // The tag is the only link between a button and its target page. clickListener casts
            // it back to BUTTON_TAG.
            previewImgView.setTag(buttonPreview);
        }
        if (buttonNext != null) {
            ColorFilterImageView nextImgView = rootView.findViewById(R.id.iv_btn_next);
            nextImgView.setOnClickListener(clickListener);
            nextImgView.setTag(buttonNext);
        }
        // Called for every page, so the full-screen window settings in the overridden show() are
        // applied again after each setContentView.
        show();
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Maps each tag to a neighbouring page: TUTORIAL_N_PREVIEW opens page N-1 and TUTORIAL_N_NEXT
     * opens page N+1. For example, TUTORIAL_3_NEXT calls showTutorial4. It is attached only to
     * views that showTutorial has tagged, so the cast always finds a BUTTON_TAG.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BUTTON_TAG buttonTag = (BUTTON_TAG) view.getTag();
            switch (buttonTag) {
                case TUTORIAL_1_NEXT:
                    showTutorial2();
                    break;
                case TUTORIAL_2_PREVIEW:
                    showTutorial1();
                    break;
                case TUTORIAL_2_NEXT:
                    showTutorial3();
                    break;
                case TUTORIAL_3_PREVIEW:
                    showTutorial2();
                    break;
                case TUTORIAL_3_NEXT:
                    showTutorial4();
                    break;
                case TUTORIAL_4_PREVIEW:
                    showTutorial3();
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
                case TUTORIAL_8_NEXT:
                    showTutorial9();
                    break;
                case TUTORIAL_9_PREVIEW:
                    showTutorial8();
                    break;
                case TUTORIAL_9_NEXT:
                    showTutorial10();
                    break;
                case TUTORIAL_10_PREVIEW:
                    showTutorial9();
                    break;
                case TUTORIAL_10_NEXT:
                    showTutorial11();
                    break;
                case TUTORIAL_11_PREVIEW:
                    showTutorial10();
                    break;
                // Every current constant has its own case, so this branch is reached only by a
                // constant added without a matching case, and such a tap does nothing.
                default:
                    break;
            }
        }
    };

    /**
     * Names pair a page number with a direction. There is no TUTORIAL_1_PREVIEW or
     * TUTORIAL_11_NEXT, matching the null tags passed for the first and last pages.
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
        TUTORIAL_8_NEXT,
        TUTORIAL_9_PREVIEW,
        TUTORIAL_9_NEXT,
        TUTORIAL_10_PREVIEW,
        TUTORIAL_10_NEXT,
        TUTORIAL_11_PREVIEW,
    }

    public interface TutorialTextSetListener {
        /**
         * isShowTutorialBgColor is true only for the record sent by page 4. Every other call,
         * including the dismiss call, passes false.
         */
        public void tutorialText(TextRecordDto textDto, boolean isShowTutorialBgColor);
    }

}
