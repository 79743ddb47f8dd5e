package com.pelrimex.common.components;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrimex.common.context.Constants;
import com.pelrimex.common.utils.ScreenAdapter;

/**
 * 适配统一的句子风格TextView
 */
public class SentenceTextView extends TextView{
	private boolean paragraph = false;
	
	public SentenceTextView(Context context) {
		super(context);
		initialize();
	}
	
	/**
	 * XML文档构造函数。
	 * @param context 父界面
	 * @param attrs 属性
	 */
	public SentenceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	private void initialize(){
		// An eight-digit color is AARRGGBB, so alpha 00 makes the background fully transparent.
		setBackgroundColor(Color.parseColor("#000000ff"));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().computeFontSize(14.0F).floatValue());
		setLineSpacing(ScreenAdapter.getInstance().ComputeHeight(2.0F).floatValue(), 1);
		setPadding(1, 1, 1, 1);
		ViewGroup.MarginLayoutParams layout = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setMargins(0, 0, 0, 0);
		setLayoutParams(layout);
		// paragraph is still false during construction, so this call changes no text.
		setParagraph(paragraph);
		// This overrides the 14-unit size above, so the final size is 19 units, scaled.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().computeFontSize(Constants.CommonSize.Content_Font_Size).floatValue());
		setTextColor(Color.WHITE);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type){
		if(paragraph && text != null && text.length() > 0){
			// Leading spaces are stripped and four non-breaking spaces prepended, so the indent
			// does not collapse. "  abc" becomes four &nbsp; followed by "abc". fromHtml also
			// interprets any markup in the text.
			while(text.charAt(0) == ' '){
				text = text.subSequence(1, text.length());
				if(text == null || text.length() == 0){
					break;
				}
			}
			text = Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;" + text);
		}
		super.setText(text, type);
	}
	
	/**
	 * 设置句子前是否以空格缩进作为开始的段落
	 * @param isParagraph
	 */
	public void setParagraph(boolean isParagraph) {
		this.paragraph = isParagraph;
		if(paragraph){
			// Prepends four spaces to the current text, and setText then swaps leading
			// spaces for the non-breaking indent.
			setText("    " + getText());
		}
	}
	
	@Override
	public boolean getDefaultEditable(){
		return false;
	}

	@Override
    protected void onCreateContextMenu(ContextMenu menu){}
}
