/*
 * Lets the user style a text (font, background color, scroll speed), preview it as a scrolling
 * pixel matrix on a drawing board, keep it as a local record and send it out as a preview or a
 * saved animation. The single working record is textRecordDto; every incoming record (intent
 * extra, editor or history result, tutorial) is copied into it by setTextRecordDto, which renders
 * it through getData into abcDataDto. That AbcDataDto carries the matrix, colors and speed to
 * DrawingBoardMgmt for display and to ProtocolMgmt for sending. Transfer results come back as
 * ProtocolEvent objects on EventBus and are finished by handleProtocolEvent, which closes the
 * progress dialog the send opened. initView must run before resetTextData and setTextRecordDto,
 * since both read the seek bar and the fragments and board manager it creates.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tortenia.comwirelite2.ProtocolEvent;
import com.tortenia.comwirelite2.ProtocolMgmt;
import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.AbcDataDto;
import com.pelderex.pixelpurse.dto.TextRecordDto;
import com.pelderex.pixelpurse.model.PixelModel;
import com.pelderex.pixelpurse.model.PixelModelMgmt;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.fragment.TextColorFragment;
import com.pelderex.pixelpurse.ui.fragment.TextStyleFragment;
import com.pelderex.pixelpurse.ui.widget.ColorFilterImageView;
import com.pelderex.pixelpurse.ui.widget.ColorPlateSelectedView;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardMgmt;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardView;
import com.pelderex.pixelpurse.ui.widget.HelpDialog;
import com.pelderex.pixelpurse.ui.widget.TextTutorialDialog;
import com.pelderex.pixelpurse.utils.PreferencesUtils;
import com.pelderex.pixelpurse.utils.ProgressUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for every button and for the board container; onClick dispatches on
 * the view id.
 */
public class TextPreviewActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView mButtonBack;
    private ImageView mButtonTextStyle;
    private ImageView mButtonTextColor;
    private ImageView mButtonEdit;
    private ColorFilterImageView mButtonLocalSave;
    private ImageView mButtonUpload;
    private SeekBar mSeekBarSpeed;
    /**
     * Set to true when the preview send is chosen and to false for the save send.
     */
    private boolean isPreview = false;
    private Fragment mCurrentFragment;
    private TextStyleFragment mTextStyleFragment;
    private TextColorFragment mTextColorFragment;
    /**
     * Caps the rendered matrix at 480 columns; longer text is cut off in getData.
     */
    private final int MAX_LEN = 30 * 16;
    /**
     * Both request codes return a TextRecordDto under the same extra key and are handled alike in
     * onActivityResult.
     */
    private final int REQUEST_EDIT_CODE = 101;
    private final int REQUEST_HISTORY_CODE = 102;
    /**
     * Speed range bounds: the seek bar runs from 0 to max - min = 12, and a progress p maps to
     * speed p + min + 1, so speeds run from 5 to 17.
     */
    private int max = 16;
    private int min = 4;
    private boolean isTutorialMode = false;
    /**
     * Stays the same instance for the life of the screen; new records replace its contents through
     * copy rather than the reference.
     */
    private TextRecordDto textRecordDto = new TextRecordDto();
    private DrawingBoardInterface drawingBoardMgmt;
    private DrawingBoardView drawingBoardView;
    /**
     * Null until a record with non-empty text is applied; showSaveOrPreviewDialog refuses to send
     * while it is null.
     */
    private AbcDataDto abcDataDto;
    private PixelModelMgmt pixelModelMgmt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Fragments that the manager puts back after a recreation are dropped, since the screen
        // adds its own, wired ones.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
        setContentView(R.layout.activity_text_preview);
        // Registered here and unregistered in onDestroy so onMessageEvent receives transfer
        // results only while the screen exists.
        EventBus.getDefault().register(this);
        AppContext.isTextPreViewActivate = true;
        isTutorialMode = getIntent().getBooleanExtra("tutorialMode", false);
        initView();
        // Reads the seek bar position, so it has to follow initView.
        resetTextData();
        boolean isReadTextTutorial = PreferencesUtils.getBoolean(this, "isReadTextTutorial");
        // The tutorial runs when the caller asks for it or when the "isReadTextTutorial"
        // preference is not yet true.
        if (isTutorialMode || !isReadTextTutorial) {
            TextTutorialDialog dialog = new TextTutorialDialog(this, new TextTutorialDialog.TutorialTextSetListener() {
                @Override
                public void tutorialText(TextRecordDto mTextDto, boolean isShowColorSelect) {
                    // Applies the tutorial's sample record, then opens the color tab or the style
                    // tab as the tutorial step asks.
                    setTextRecordDto(mTextDto);
                    if (isShowColorSelect) {
                        switchFragment(mTextColorFragment);
                    } else {
                        switchFragment(mTextStyleFragment);
                    }
                }
            });
            dialog.showTutorial1();
        }
    }

    public void resetTextData() {
        textRecordDto.setTextColor(ColorPlateSelectedView.DEFAULT_COLOR);
        textRecordDto.setFontStyle(PixelModel.ModelStyle.FontStyle1.name());
        textRecordDto.setBgColor(0);
        // With the default progress of 6 this gives a speed of 6 + 4 + 1 = 11.
        textRecordDto.setSpeed(mSeekBarSpeed.getProgress() + min + 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppContext.isTextPreViewActivate = false;
    }

    private void initView() {
        mButtonBack = findViewById(R.id.btn_back);
        mButtonTextStyle = findViewById(R.id.btn_text_style);
        mButtonTextColor = findViewById(R.id.btn_text_color);
        mButtonEdit = findViewById(R.id.btn_edit);
        mButtonLocalSave = findViewById(R.id.btn_save);
        mButtonUpload = findViewById(R.id.btn_load);
        mSeekBarSpeed = findViewById(R.id.seek_bar);
        // The bar's range is the speed span; the min + 1 offset is added back wherever the
        // progress becomes a speed.
        mSeekBarSpeed.setMax(max - min);
        mSeekBarSpeed.setProgress(mSeekBarSpeed.getMax() / 2);
        mSeekBarSpeed.setOnSeekBarChangeListener(seekBarChangeListener);
        drawingBoardView = findViewById(R.id.drawingBoardView);
        findViewById(R.id.ll_drawingBoardView).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        mButtonBack.setOnClickListener(this);
        mButtonTextStyle.setOnClickListener(this);
        mButtonTextColor.setOnClickListener(this);
        mButtonEdit.setOnClickListener(this);
        mButtonLocalSave.setOnClickListener(this);
        mButtonUpload.setOnClickListener(this);
        // Starts disabled; updateButtonSaveStatus enables it once there is text and room for
        // another record.
        mButtonLocalSave.setEnabled(false);
        mTextStyleFragment = new TextStyleFragment();
        mTextColorFragment = new TextColorFragment();
        // The style tab is shown first, which also adds that fragment to the container.
        switchFragment(mTextStyleFragment);
        pixelModelMgmt = PixelModelMgmt.getInstance(getApplicationContext());
        // Needs drawingBoardView found above; the board manager must exist before any record is
        // applied below.
        drawingBoardMgmt = new DrawingBoardMgmt(drawingBoardView, null);
        // A record passed by the caller is applied only after the fragments and board manager
        // exist, since setTextRecordDto uses all of them.
        if (getIntent() != null && getIntent().hasExtra("textRecordDto")) {
            TextRecordDto temp = (TextRecordDto) getIntent().getSerializableExtra("textRecordDto");
            setTextRecordDto(temp);
        }
    }


    /**
     * Copies the given record into the working one, then rebuilds the board data only when it has
     * text; for empty text the previous abcDataDto stays. The speed comes from the seek bar
     * position, not from the record's own speed. An unknown font style name makes
     * ModelStyle.valueOf throw IllegalArgumentException. The style tab gets the enum ordinal and
     * the color tab gets the background color as its selected index.
     */
    public void setTextRecordDto(TextRecordDto textRecordDto) {
        this.textRecordDto.copy(textRecordDto);
        updateButtonSaveStatus();
        if (!TextUtils.isEmpty(textRecordDto.getText())) {
            abcDataDto = new AbcDataDto(getData(PixelModel.ModelStyle.valueOf(textRecordDto.getFontStyle())), textRecordDto.getTextColor(), textRecordDto.getBgColor(), mSeekBarSpeed.getProgress() + min + 1);
            drawingBoardMgmt.setAbcDataDto(abcDataDto);
        }
        mTextStyleFragment.setStyle(PixelModel.ModelStyle.valueOf(textRecordDto.getFontStyle()).ordinal());
        mTextColorFragment.setSelectIndex(textRecordDto.getBgColor());
    }

    /**
     * Renders the current text (plus a trailing space) into a 16-row pixel matrix,
     * at most MAX_LEN columns wide.
     */
    public int[][] getData(PixelModel.ModelStyle style) {
        // Returns null for empty text; callers check the text first, so they never pass null on.
        if (TextUtils.isEmpty(textRecordDto.getText())) {
            return null;
        }
        int width = 0;
        int[][] data;
        // The appended space adds four blank columns after the last glyph.
        String text = textRecordDto.getText() + " ";
        char mChar;
        int len;
        // First pass sizes the matrix: each space char counts 4 columns and each glyph its width
        // plus one gap column. For "AB" with glyph widths 5 and 6 this gives 6 + 7 + 4 = 17
        // columns.
        for (int i = 0; i < text.length(); i++) {
            mChar = text.charAt(i);
            if (Character.isSpaceChar(mChar)) {
                width += 4;
                continue;
            }
            PixelModel pixelModel = pixelModelMgmt.getPixelModel(style, mChar);
            width += pixelModel.getWidth() + 1;
        }
        if (width > MAX_LEN) {
            width = MAX_LEN;
        }
        // Rows are fixed at the board height; only the column count depends on the text.
        data = new int[DrawingBoardInterface.BOARD_ROW][width];
        int startIndex = 0;
        for (int i = 0; i < text.length(); i++) {
            // Once the cursor reaches the capped width the rest of the text is dropped.
            if (startIndex >= width) {
                break;
            }
            mChar = text.charAt(i);
            if (Character.isSpaceChar(mChar)) {
                startIndex += 4;
                continue;
            }
            PixelModel pixelModel = pixelModelMgmt.getPixelModel(style, mChar);
            len = pixelModel.getWidth();
            // Clips a glyph so the last column of the matrix stays blank. With width 480, cursor
            // 476 and a 6-column glyph, len becomes 3 and fills columns 476 to 478; the check
            // above keeps len from going below zero.
            if (startIndex + len > width - 1) {
                len = width - startIndex - 1;
            }
            // Copies row by row, so each glyph's data must have at least BOARD_ROW rows.
            for (int j = 0; j < data.length; j++) {
                System.arraycopy(pixelModel.getData()[j], 0, data[j], startIndex, len);
            }
            startIndex += len + 1;
        }
        return data;
    }

    /**
     * Shows one of the two tab fragments and hides the other, adding a fragment to fl_container on
     * its first use. The tab buttons' selected state is updated before the early return, so it is
     * refreshed even when that fragment is already current.
     */
    private void switchFragment(Fragment showedFragment) {
        if (showedFragment != null) {
            if (showedFragment instanceof TextStyleFragment) {
                mButtonTextStyle.setSelected(true);
                mButtonTextColor.setSelected(false);
            } else {
                mButtonTextStyle.setSelected(false);
                mButtonTextColor.setSelected(true);
            }
        }
        if (mCurrentFragment != null && mCurrentFragment == showedFragment) {
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (showedFragment != null && showedFragment.isAdded()) {
            fragmentTransaction.show(showedFragment);
        } else {
            fragmentTransaction.add(R.id.fl_container, showedFragment);
        }
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            fragmentTransaction.hide(mCurrentFragment);
        }
        // Allowing state loss keeps the commit from throwing when it runs after the activity has
        // saved its state.
        fragmentTransaction.commitAllowingStateLoss();
        mCurrentFragment = showedFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the stored record count each time the screen returns to the foreground.
        updateButtonSaveStatus();
    }

    /**
     * 促发编辑消息后，更新文本保存按钮状态
     */
    public void updateButtonSaveStatus() {
        // Saving is allowed only while fewer than 15 records are stored and the working text is
        // non-empty.
        List<TextRecordDto> textRecordDtoList = LitePalUtils.getAllTextRecordDtos();
        if (textRecordDtoList != null && textRecordDtoList.size() >= 15) {
            mButtonLocalSave.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(textRecordDto.getText())) {
                mButtonLocalSave.setEnabled(true);
            } else {
                mButtonLocalSave.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                MediaPlayerManager.getInstance(TextPreviewActivity.this).playSound(SoundEnum.Back);
                finish();
                break;
            case R.id.btn_text_style:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Tab);
                switchFragment(mTextStyleFragment);
                break;
            case R.id.btn_text_color:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Tab);
                switchFragment(mTextColorFragment);
                break;
            case R.id.ll_drawingBoardView:
                // Tapping the board opens the editor with the current record; the result comes
                // back through REQUEST_EDIT_CODE.
                Intent intentEditor = new Intent(this, TextEditorActivity.class);
                intentEditor.putExtra("textRecordDto", textRecordDto);
                startActivityForResult(intentEditor, REQUEST_EDIT_CODE);
                break;
            case R.id.btn_edit:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Enter);
                Intent intent = new Intent(this, TextHistoryActivity.class);
                // The history screen's selected record comes back through REQUEST_HISTORY_CODE.
                startActivityForResult(intent, REQUEST_HISTORY_CODE);
                break;
            case R.id.btn_save:
                MediaPlayerManager.getInstance(this).playSound(SoundEnum.Save);
                saveTextToLocal();
                break;
            case R.id.btn_help:
                showHelpTutorial();
                break;
            case R.id.btn_load:
                showSaveOrPreviewDialog();
                break;
        }
    }

    /**
     * Stores a separate copy so later edits to the working record do not touch the saved one, then
     * disables the button once the stored count reaches 15.
     */
    private void saveTextToLocal() {
        if (!TextUtils.isEmpty(textRecordDto.getText())) {
            TextRecordDto temp = new TextRecordDto();
            temp.copy(textRecordDto);
            LitePalUtils.saveTextRecordDto(temp);
            Toast.makeText(this, getString(R.string.save_success_tips), Toast.LENGTH_SHORT).show();
            List<TextRecordDto> textRecordDtoList = LitePalUtils.getAllTextRecordDtos();
            if (textRecordDtoList != null && textRecordDtoList.size() >= 15) {
                mButtonLocalSave.setEnabled(false);
            }
        }
    }

    /**
     * Re-renders the matrix in the new style and pushes it to the board; abcDataDto is non-null
     * here because setTextRecordDto builds it whenever the text is non-empty.
     */
    public void changedFontStyle(PixelModel.ModelStyle style) {
        textRecordDto.setFontStyle(style.name());
        if (!TextUtils.isEmpty(textRecordDto.getText())) {
            abcDataDto.setData(getData(style));
            drawingBoardMgmt.setAbcDataDto(abcDataDto);
        }

    }

    /**
     * Changes only the background color on the board; the matrix is not re-rendered.
     */
    public void onColorSelected(int color) {
        textRecordDto.setBgColor(color);
        if (!TextUtils.isEmpty(textRecordDto.getText())) {
            abcDataDto.setBgColor(color);
            drawingBoardMgmt.setAbcDefaultColor(color);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_CODE:
            case REQUEST_HISTORY_CODE:
                // On RESULT_OK the returned Intent is expected to carry a record; otherwise the
                // current record is kept.
                if (resultCode == RESULT_OK) {
                    TextRecordDto temp = (TextRecordDto) data.getSerializableExtra("textRecordDto");
                    setTextRecordDto(temp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the current board data only when the headset flag is set and a rendered text exists,
     * otherwise it shows a toast. Preview passes true to startTextAnimation and save passes false.
     * Both open a progress dialog that stays until handleProtocolEvent receives a result event.
     */
    public void showSaveOrPreviewDialog() {
        if (!AppContext.isInsertHeadset) {
            Toast.makeText(this, getString(R.string.headerset_out), Toast.LENGTH_LONG).show();
            return;
        }
        if (abcDataDto == null) {
            Toast.makeText(this, getString(R.string.text_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_save_or_preview, null);
        view.findViewById(R.id.iv_preivew).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MediaPlayerManager.getInstance(TextPreviewActivity.this).playSound(SoundEnum.Download);
                ProgressUtil.showProgressDialog(TextPreviewActivity.this, null);
                ProtocolMgmt.getInstance().startTextAnimation(abcDataDto, true);
                isPreview = true;
            }
        });
        view.findViewById(R.id.iv_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MediaPlayerManager.getInstance(TextPreviewActivity.this).playSound(SoundEnum.Download);
                ProgressUtil.showProgressDialog(TextPreviewActivity.this, null);
                ProtocolMgmt.getInstance().startTextAnimation(abcDataDto, false);
                isPreview = false;
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * MAIN thread delivery lets handleProtocolEvent show toasts and dismiss dialogs directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProtocolEvent event) {
        handleProtocolEvent(this, event);
    }

    /**
     * Ends a transfer on its result. MainDrawingActivity handles its own transfers with it too.
     */
    public static void handleProtocolEvent(Context context, ProtocolEvent event) {
        if (event instanceof ProtocolEvent.Success) {
            ProgressUtil.dismissProgressDialog();
            ProtocolMgmt.getInstance().startHeartBeat();
            //传送成功
        } else if (event instanceof ProtocolEvent.Error) {
            if (!ProgressUtil.isDialogShow()) {
                return;
            }
            Log.d("devtag", "errocode:" + ((ProtocolEvent.Error) event).code);
            ProgressUtil.dismissProgressDialog();
            Toast.makeText(context, context.getString(R.string.data_transfer_error) + ((ProtocolEvent.Error) event).code, Toast.LENGTH_LONG).show();
            ProtocolMgmt.getInstance().reset(true);
        } else if (event instanceof ProtocolEvent.TimeOutError) {
            if (TextUtils.isEmpty(((ProtocolEvent.TimeOutError) event).code)) {
                Toast.makeText(context, context.getString(R.string.time_out), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.data_transfer_error) + ((ProtocolEvent.TimeOutError) event).code, Toast.LENGTH_LONG).show();
            }
            ProtocolMgmt.getInstance().reset(true);
            ProgressUtil.dismissProgressDialog();
        } else if (event instanceof ProtocolEvent.DialogTimeOut) {
            ProgressUtil.dismissProgressDialog();
        } else if (event instanceof ProtocolEvent.HeadSetOut) {
            if (ProgressUtil.isDialogShow()) {
                Toast.makeText(context, context.getString(R.string.headerset_out), Toast.LENGTH_LONG).show();
            }
            ProgressUtil.dismissProgressDialog();
            //耳机断开
            ProtocolMgmt.getInstance().reset(false);
        }
    }


    /**
     * Reacts only to user drags, keeping the record and board speed in step: progress 0 gives
     * speed 5, progress 12 gives 17.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                textRecordDto.setSpeed(progress + 1 + min);
                // abcDataDto exists whenever the text is non-empty, so it is updated only in that
                // case.
                if (!TextUtils.isEmpty(textRecordDto.getText())) {
                    abcDataDto.setSpeed(progress + 1 + min);
                    drawingBoardMgmt.setAbcPlaySpeed(abcDataDto.getSpeed());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Kept so repeated help taps reuse the check below instead of stacking dialogs.
     */
    HelpDialog dialog;

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {

        return super.onCreatePanelMenu(featureId, menu);
    }

    public void showHelpTutorial() {
        // A new help dialog is built only when none exists or the last one has been closed.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new HelpDialog(this);
            dialog.setBg(R.drawable.help_text_1);
            dialog.show();
        }
    }
}
