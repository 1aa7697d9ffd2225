/*
 * Wraps the question-asking layout, whose annotated widget fields are filled when the constructor
 * calls inject, and gives a screen narrow setters. Through them it can set the title, read or fill
 * the question text, and show or hide the voice area, the picture area, the voice button and the
 * top bar. Listeners come in through three entry points that cover different widgets. Plain clicks
 * go to the photo button, the small photo and the red record button; long clicks go to the voice
 * button, photo and record button; touch goes only to the voice button.
 */
package com.obdera.med.phone.faq.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.extra.AnnotationManager;
import com.obdera.med.phone.app.extra.InjectLayout;
import com.obdera.med.phone.app.extra.InjectView;

@InjectLayout(R.layout.faq_ask_layout)
public class FaqAskPortraitView extends AnnotationManager {

	@InjectView(R.id.faq_ask_title)
	private TextView title;

	@InjectView(R.id.faq_ask_content)
	private EditText faq_ask_content;

	// 传音频背景
	@InjectView(R.id.faq_ask_voice_district)
	private LinearLayout voiceDistrict; // 语音的上面部分
	// 语音（上面）
	@InjectView(R.id.faq_ask_voice_button)
	private Button voiceButton;

	// 语音（下面）红色的录音
	@InjectView(R.id.faq_ask_voice)
	private ImageButton voice;

	// 传照片
	@InjectView(R.id.faq_ask_picture_district)
	private LinearLayout pictureDistrict; // 照片的上面部分
	// 图片 （上面）
	@InjectView(R.id.faq_ask_photo_button)
	private Button photoButton;
	@InjectView(R.id.faq_ask_photo)
	private ImageButton photo; // 小照片
	@InjectView(R.id.faq_ask_lltop)
	private LinearLayout faq_ask_lltop;

	public FaqAskPortraitView(Context context) {
		super(context);
		inject(context);
	}

	protected boolean isForActivityContentView() {
		return false;
	}

	/**
	 * Takes no listener argument and hands photoButton, photo and voice to the inherited
	 * setListener, while voiceButton gets only the long-click and touch handlers set below.
	 */
	public void setOnClickListener() {
		setListener(photoButton, photo, voice);
	}

	public void setOnLongClickListener(View.OnLongClickListener l) {
		this.voiceButton.setOnLongClickListener(l);
		this.photo.setOnLongClickListener(l);
		this.voice.setOnLongClickListener(l);
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		this.voiceButton.setOnTouchListener(l);
	}

	public void setFaqaskTitleName(CharSequence name) {
		this.setText(title, name);
	}

	public void setVoiceDistrictVisible() {
		this.visble(voiceDistrict);
	}

	public void setVoiceDistrictGone() {
		this.gone(voiceDistrict);
	}

	public void setPictureDistrictVisible() {
		this.visble(pictureDistrict);
	}

	public void setPictureDistrictGone() {
		this.gone(pictureDistrict);
	}

	/**
	 * The text is trimmed, so a field holding only spaces reads back as an empty string.
	 */
	public String getEditTextContent() {
		return this.faq_ask_content.getText().toString().trim();
	}

	public void setEditTextContent(CharSequence name) {
		this.faq_ask_content.setText(name);
	}

	public void setPictureBackgroundDrawable(Drawable drawable) {
		this.photo.setBackgroundDrawable(drawable);
	}

	public void setVoiceBackgroundResource(int drawable) {
		this.voice.setBackgroundResource(drawable);
	}

	public void setVoiceImageResource(int drawable) {
		this.voice.setImageResource(drawable);
	}

	public void setVoiceImageDrawable(Drawable drawable) {
		this.voice.setImageDrawable(drawable);
	}

	/**
	 * Returns the record button itself, so callers can change it beyond what the setters here
	 * offer.
	 */
	public ImageButton getVoice() {
		return this.voice;
	}

	public void setVoiceButtonVisble() {
		this.visble(voiceButton);
	}

	public void setVoiceButtonGone() {
		this.gone(voiceButton);
	}
	// 专家答疑隐藏上首页面
	public void setFaqTitleGone(){
		this.gone(faq_ask_lltop);
		
	}

}
