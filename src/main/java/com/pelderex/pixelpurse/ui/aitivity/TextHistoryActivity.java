/*
 * Lists saved text records loaded from the database and lets the user pick one to show, edit or
 * delete. Tapping a row stores its position and enables or disables the edit, delete and play
 * buttons together. Delete removes the record from the database and from the adapter. Play returns
 * the chosen record to the caller. Edit opens TextEditorActivity for a result, and whatever the
 * editor returns, this screen then finishes, passing any edited record on to its own caller as its
 * result.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.adapter.TextHistoryAdapter;
import com.pelderex.pixelpurse.db.LitePalUtils;
import com.pelderex.pixelpurse.dto.TextRecordDto;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.widget.ColorFilterImageView;

import java.util.ArrayList;

/**
 * 文字历史记录界面
 */
public class TextHistoryActivity extends Activity implements View.OnClickListener {


    private Context mContext;
    private ColorFilterImageView btnback;
    private RecyclerView rvtexthistory;
    private ColorFilterImageView textPlayImgView;
    private ColorFilterImageView ivtexthistorydelete;
    private ColorFilterImageView ivtexthistoryedit;


    /**
     * Request code for the editor, matched in onActivityResult.
     */
    private final int REQUEST_EDIT_CODE = 103;
    TextHistoryAdapter textHistoryAdapter;
    ArrayList<TextRecordDto> textRecordDtoList;
    /**
     * -1 means no row is selected; any other value is an index into textRecordDtoList.
     */
    private int selectPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去除标题栏和状态栏，因为调用了setContentView()，所以隐藏要在该方法之前实现
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_text_history);
        // Data must be loaded before initListener, which builds the adapter over
        // textRecordDtoList.
        initData();
        initView();
        initListener();
    }


    private void initData() {
        // The cast needs getAllTextRecordDtos to return an ArrayList.
        textRecordDtoList = (ArrayList<TextRecordDto>) LitePalUtils.getAllTextRecordDtos();
    }


    private void initView() {
        ivtexthistoryedit = findViewById(R.id.iv_text_history_edit);
        ivtexthistorydelete = findViewById(R.id.iv_text_history_delete);
        btnback = findViewById(R.id.btn_back);
        rvtexthistory = findViewById(R.id.lv_text_history);
        textPlayImgView = findViewById(R.id.iv_text_play);

        // Edit, delete and play start disabled until a row is selected.
        updateButtonState(false);
    }


    private void initListener() {
        btnback.setOnClickListener(this);
        ivtexthistorydelete.setOnClickListener(this);
        ivtexthistoryedit.setOnClickListener(this);
        textPlayImgView.setOnClickListener(this);

        textHistoryAdapter = new TextHistoryAdapter(mContext, textRecordDtoList);
        textHistoryAdapter.setOnItemClickLitener(new TextHistoryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, boolean isSelected) {
                // The adapter's position is used directly as an index into textRecordDtoList.
                selectPosition = position;
                // When the adapter reports the row as not selected, the three buttons are
                // disabled.
                updateButtonState(isSelected);
            }
        });

        rvtexthistory.setLayoutManager(new LinearLayoutManager(mContext));
        rvtexthistory.setAdapter(textHistoryAdapter);
    }

    private void updateButtonState(boolean isEnable) {
        ivtexthistoryedit.setEnabled(isEnable);
        ivtexthistorydelete.setEnabled(isEnable);
        textPlayImgView.setEnabled(isEnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                MediaPlayerManager.getInstance(TextHistoryActivity.this).playSound(SoundEnum.Back);
                finish();
                break;
            case R.id.iv_text_history_delete:
                if (selectPosition != -1) {
                    MediaPlayerManager.getInstance(TextHistoryActivity.this).playSound(SoundEnum.Delete);
                    // The record is deleted from the database before the adapter drops its row,
                    // while the position still points at that record.
                    LitePalUtils.deleteTextRecordDto(textRecordDtoList.get(selectPosition));
                    textHistoryAdapter.removeDataAtPosition(selectPosition);
                    // After a delete no row is selected in the view, so the buttons are disabled
                    // again.
                    updateButtonState(false);

                }
                break;

            case R.id.iv_text_play:
                Intent intent = new Intent();
                MediaPlayerManager.getInstance(TextHistoryActivity.this).playSound(SoundEnum.Enter);
                // selectPosition here comes from the last row tap, which is what enabled this
                // button.
                TextRecordDto textRecordDto = textRecordDtoList.get(selectPosition);
                intent.putExtra("textRecordDto", textRecordDto);
                setResult(RESULT_OK, intent);
                finish();

                break;

            case R.id.iv_text_history_edit:
                Intent intentEditor = new Intent(this, TextEditorActivity.class);
                MediaPlayerManager.getInstance(TextHistoryActivity.this).playSound(SoundEnum.Enter);
                TextRecordDto temp = textRecordDtoList.get(selectPosition);
                intentEditor.putExtra("textRecordDto", temp);
                // The edited record comes back in onActivityResult under the same extra name.
                startActivityForResult(intentEditor, REQUEST_EDIT_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_CODE:


                // The edited record is not written to the database here; it is forwarded to this
                // screen's caller with RESULT_OK.
                if (resultCode == RESULT_OK) {
                    TextRecordDto temp = (TextRecordDto) data.getSerializableExtra("textRecordDto");
                    Intent intent = new Intent();
                    intent.putExtra("textRecordDto", temp);
                    setResult(RESULT_OK, intent);

                }
                // The screen closes after the editor returns, whether the edit was saved or
                // cancelled.
                finish();
                break;
            default:
                break;
        }
    }
}
