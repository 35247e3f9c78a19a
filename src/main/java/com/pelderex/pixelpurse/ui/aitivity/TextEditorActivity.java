/*
 * Edits the text and colour of a TextRecordDto passed in the "textRecordDto" extra and hands the
 * record back to the caller. The colour is kept as an index into DrawingBoardInterface.colors and
 * is set from the record, the palette view or a tagged view. When the keyboard's done action
 * reports non-empty text, the record is updated and returned with RESULT_OK. The back button
 * finishes without setting a result.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.dto.TextRecordDto;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.widget.ColorPlateSelectedView;
import com.pelderex.pixelpurse.ui.widget.DrawingBoardInterface;
import com.pelderex.pixelpurse.ui.widget.KeyboardEditText;

/**
 * 文字编辑区
 */
public class TextEditorActivity extends Activity implements KeyboardEditText.onDoneClickListener {
	private TextRecordDto textRecordDto;
	private KeyboardEditText editText;
	private int color;
	//文字编辑界面的文字颜色选择器
	private ColorPlateSelectedView mDrawingBoardColorSelectView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去除标题栏和状态栏，因为调用了setContentView()，所以隐藏要在该方法之前实现
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_edittext);
		// Keeps the soft keyboard hidden on entry and resizes the window's layout when the
		// keyboard does appear.
		hideSoftKeyBordWhenEnterActivity(TextEditorActivity.this);
		initView();
	}

	private void initView() {
		editText = findViewById(R.id.et);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);//关闭输入建议
		editText.setSingleLine(false);// 设置这个文本框不是单行文本框，否则 回车键会自动换成 向右的箭头
		// An index into DrawingBoardInterface.colors. It is the default until a record or a
		// selection changes it.
		setColor(ColorPlateSelectedView.DEFAULT_COLOR);
		editText.setOnDoneClickListener(this);
		mDrawingBoardColorSelectView = findViewById(R.id.select_color);
		// Eight palette entries. The value the view reports is passed to setColor as an index, so
		// the order here must line up with DrawingBoardInterface.colors.
		mDrawingBoardColorSelectView.setColorResIds(new int[]{R.drawable.color_selector_black,
				R.drawable.color_selector_blue, R.drawable.color_selector_green,
				R.drawable.color_selector_red, R.drawable.color_selector_light_blue,
				R.drawable.color_selector_yellow, R.drawable.color_selector_pink,
				R.drawable.color_selector_white});
		mDrawingBoardColorSelectView.setSelectedColorBgRes(R.drawable.bg_color_selected2);
		mDrawingBoardColorSelectView.setOnColorSelectedListener(new ColorPlateSelectedView.onColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
				setColor(color);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The record's text and colour are applied on the first resume only, so edits survive
		// leaving the app and coming back.
		if (getIntent() != null && textRecordDto == null) {
			if (getIntent().hasExtra("textRecordDto")) {
				textRecordDto = (TextRecordDto) getIntent().getSerializableExtra("textRecordDto");
				setColor(textRecordDto.getTextColor());
				editText.setText(textRecordDto.getText());
			}
		}
	}

	public void setColor(int color) {
		this.color = color;
		// color must be a valid index into DrawingBoardInterface.colors. For example, 3 picks the
		// fourth colour resource, which is then resolved to its colour value.
		editText.setTextColor(getResources().getColor(DrawingBoardInterface.colors[color]));
	}

	@Override
	public void onDoneClick(String result) {
		// Empty text shows a toast and keeps the editor open.
		if (TextUtils.isEmpty(result)) {
			Toast.makeText(TextEditorActivity.this, "input empty", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			// The record is updated in place from the edit field, not from result, and is returned
			// whole in the result intent.
			textRecordDto.setText(editText.getText().toString());
			textRecordDto.setTextColor(color);
			intent.putExtra("textRecordDto", textRecordDto);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onBackClick(View view) {
		MediaPlayerManager.getInstance(TextEditorActivity.this).playSound(SoundEnum.Back);
		// Finishing without setResult gives the caller RESULT_CANCELED.
		finish();
	}

	//当颜色选择器选择颜色时
	public void colorSelectedClick(View view) {
		// The view's tag holds the colour index as text, so tag "2" gives index 2.
		setColor(Integer.valueOf(view.getTag().toString()));
	}

	private void hideSoftKeyBordWhenEnterActivity(Activity mActivity) {
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
