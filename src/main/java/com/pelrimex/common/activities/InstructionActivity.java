/*
 * Shows an instruction screen built from the bundled asset instructions.xml, or skips straight to
 * the page that getNextPageClass returns. onCreate builds the screen only when
 * isDisplayInstruction is true, and onResume leaves for the next page whenever it is false, so
 * both calls must give the same answer for one visit. The parsing step turns each instruction
 * element into a title view followed by one row per description, then a second pass styles those
 * rows. The skip button stores the checkbox state through saveDisplayInstruction before moving on.
 */
package com.pelrimex.common.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelrimex.common.components.SentenceLayout;
import com.pelrimex.common.components.SentenceTextView;
import com.pelrimex.common.context.Constants;
import com.pelrimex.common.feature.FeatureType;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.FileUtils;
import com.pelrimex.common.utils.ScreenAdapter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 通用事前说明页面抽象类。
 * 事前说明页面需要按照指定格式进行编写。<br/>
 * 文件格式：<br/>
 * <root><br/>
 * 	<instruction><br/>
 * 		<subtitle>Key Functions</subtitle><br/>
 * 		<description>普通描述</description><br/>
 * 		<description><br/>
 * 			<itemname>Back</itemname><br/>
 * 			<itemvalue>Display total menu for interface exchanging</itemvalue><br/>
 * 		</description><br/>
 * 	</instruction><br/>
 * </root><br/>
 */
public abstract class InstructionActivity extends AbstractBaseActivity{
	/**
	 * 获得事前说明之后跳转的下一页面。
	 * @return Class<?> 下一页面的Activity类。
	 */
	protected abstract Class<?> getNextPageClass();

	/**
	 * 判定在事前说明页面是否展示编辑过的文本。
	 * @return boolean 是否展示编辑过的文本。
	 */
	protected abstract boolean isDisplayInstruction();

	/**
	 * 保存是否继续显示事前说明页面的设置。
	 * @param display 是否继续显示事前说明页面。
	 */
	protected abstract void saveDisplayInstruction(boolean display);

	@Override
	protected int[] assignFeatures() {
		return new int[]{FeatureType.AdvertiseMent};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is built here; the redirect for the hidden case happens in onResume,
		// which runs after onCreate as well as on each return to this activity.
		if(isDisplayInstruction()){
			//加载事前说明页面
			initialComponent();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		//若不进行显示事前说明，直接跳转到下一页面
		if(!isDisplayInstruction()){
			ActivityUtils.changeActivity(this, getNextPageClass(), true);
		}
	}
	
	/**
	 * 加载并初始化事前说明页面
	 */
	private void initialComponent(){
		// findResourceId resolves a resource by its name string and gives -1 when it is absent;
		// without the instruction_model layout the activity never sets a content view of its own.
		int instructionLayout = findResourceId("R.layout.instruction_model");
		if(instructionLayout == -1){
			//未设置事前说明页面模板，直接返回；
			return;
		}
		//初始化界面控件
		setContentView(instructionLayout);
		ScrollView scroller = (ScrollView)findViewById(findResourceId("R.id.instruction_layoutScrollContainer"));
		if(scroller != null){
			//设置ScrollView背景色
			scroller.setBackgroundColor(Constants.CommonColor.Content_Background);
		}
		LinearLayout container = (LinearLayout)findViewById(findResourceId("R.id.instruction_layoutContentContainer"));
		
		//获得资源文件流并解析事前说明页面内容
		Document doc = Jsoup.parse(FileUtils.getStreamContent(FileUtils.getAssetsInputStream("instructions.xml")));
		if(doc == null){
			return;
		}
		
		Elements instructions = doc.getElementsByTag("instruction");
		for(Element ele : instructions){
			Elements subtitles = ele.getElementsByTag("subtitle");
			// An instruction with no subtitle is skipped whole, including all of its descriptions.
			if(subtitles == null || subtitles.isEmpty()){
				//不存在子标题，则不符合规范，直接处理下一条说明；
				continue;
			}
			//取第一子标题为显示的子标题
			String strTitle = subtitles.first().text();
			SentenceTextView title = new SentenceTextView(this);
			title.setText(strTitle);
			container.addView(title);
			
			Elements description = ele.getElementsByTag("description");
			for(Element d : description){
				String strItemName = "";
				String strItemValue = "";
				Elements itemnames = d.getElementsByTag("itemname");
				// A description with no itemname becomes an indented paragraph: its first
				// itemvalue text if one exists, otherwise the full text of the description, e.g.
				// <description>Tap to start</description> yields "Tap to start".
				if(itemnames.isEmpty()){
					//直接输出文本
					LinearLayout sentenceLine = new LinearLayout(this);
					sentenceLine.setOrientation(LinearLayout.HORIZONTAL);
					if(d.getElementsByTag("itemvalue").isEmpty()){
						strItemValue = d.text();
					}else{
						strItemValue = d.getElementsByTag("itemvalue").first().text();
					}
					SentenceTextView contentView = new SentenceTextView(this);
					contentView.setParagraph(true);
					contentView.setText(strItemValue);
					sentenceLine.addView(contentView);
					container.addView(sentenceLine);
				}else{
					//拼装key-value
					SentenceLayout sentenceLine = new SentenceLayout(this);
					strItemName = d.getElementsByTag("itemname").first().text();
					strItemValue = d.getElementsByTag("itemvalue").first().text(); 
					sentenceLine.setRoleName(strItemName);
					sentenceLine.setContent(strItemValue);
					container.addView(sentenceLine);
				}
			}
		}
		//调整所有控件的格式，按照分辨率调整
		int padding = ScreenAdapter.getInstance().ComputeHeight(5);
		// Only direct children are visited. The only direct SentenceTextView children are the
		// subtitles, because paragraph text views sit inside a row, so the title background and
		// centering reach titles alone. Paragraph rows and SentenceLayout rows are both
		// LinearLayouts, so both get the side padding.
		for(int i = container.getChildCount() - 1;i >= 0;i --){
			View view = container.getChildAt(i);
			if(view instanceof SentenceTextView){
				SentenceTextView title = (SentenceTextView)view;
				title.setBackgroundResource(findResourceId("R.drawable.common_title_middle_layer"));
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().computeFontSize(Constants.CommonSize.Content_Font_Size).floatValue());
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setLineSpacing(ScreenAdapter.getInstance().ComputeHeight(3.0F).floatValue(), 1);
			}
			if(view instanceof LinearLayout){
				LinearLayout subRow = (LinearLayout)view;
				subRow.setPadding(padding, 0, padding, 0);
			}
		}
		
		//设置显示事前说明切换框
		final CheckBox chkbox = (CheckBox)findViewById(findResourceId("R.id.instrutction_operation_displayInstruction"));
		chkbox.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().computeFontSize(Constants.CommonSize.Content_Font_Size).floatValue());
		chkbox.setSingleLine();
		chkbox.setHeight(ScreenAdapter.getInstance().ComputeHeight(Constants.CommonSize.Common_Button_Height));
		// Starts checked, so pressing skip without touching the box saves true.
		chkbox.setChecked(true);
		
		//设置跳过按钮状态和事件
		Button buttonSkip = (Button)findViewById(findResourceId("R.id.instruction_operation_skip"));
		//屏幕调整
		buttonSkip.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(Constants.CommonSize.Common_Button_Width);
		buttonSkip.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(Constants.CommonSize.Common_Button_Width);
		//设置事件
		buttonSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存用户跳过操作
				InstructionActivity.this.saveDisplayInstruction(chkbox.isChecked());	
				//跳转到下一页面
				ActivityUtils.changeActivity(InstructionActivity.this, getNextPageClass(), chkbox.isChecked());
			}
		});
		
		//设置底部背景色
		LinearLayout layout = (LinearLayout)findViewById(findResourceId("R.id.instruction_operationContainer"));
		layout.setBackgroundResource(findResourceId("R.drawable.common_title_bottom_layer"));
	}
}
