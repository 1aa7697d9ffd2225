/*
 * Wraps the chapter-selection layout: an image button, a chapter row, page, question-number and
 * measure fields, and a next button. Each set...Visible call shows one input together with the
 * next button through the inherited visble helper. Each matching getter returns that field's
 * trimmed text, so blank input reads as an empty string. Raw widget getters let callers attach
 * their own handlers.
 */
package com.obdera.med.phone.faq.ui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obdera.med.phone.R;
import com.obdera.med.phone.app.extra.AnnotationManager;
import com.obdera.med.phone.app.extra.InjectLayout;
import com.obdera.med.phone.app.extra.InjectView;

@InjectLayout(R.layout.select_chapter_layout)
public class SelectChapterView extends AnnotationManager {

	@InjectView(R.id.bt_select_chapter)
	private ImageButton btChapter;

	@InjectView(R.id.et_chapter_ll)
	private RelativeLayout et_chapter_ll;

	@InjectView(R.id.et_page)
	private EditText et_page;

	@InjectView(R.id.et_chapter)
	private EditText et_chapter;

	@InjectView(R.id.et_number)
	private EditText et_number;

	@InjectView(R.id.et_measure)
	private EditText et_measure;

	@InjectView(R.id.bt_next)
	private Button bt_next;

	public SelectChapterView(Context context) {
		super(context);
		inject(context);
	}

	protected boolean isForActivityContentView() {
		return false;
	}

	/**
	 * Registers clicks only for the image button and the next button; the text fields get none
	 * here.
	 */
	public void setOnClickListener() {
		setListener(btChapter, bt_next);
	}

	/**
	 * Shows the whole chapter row container rather than only the et_chapter field inside it.
	 */
	public void setChapterNumberVisible() {
		visble(et_chapter_ll, bt_next);
	}

	public String getChapterNumber() {
		return this.et_chapter.getText().toString().trim();
	}

	public void setPageNumberVisible() {
		visble(et_page, bt_next);
	}

	public String getPageNumber() {
		return this.et_page.getText().toString().trim();
	}

	public void setQuestionrNumberVisible() {
		visble(et_number, bt_next);
	}

	public String getQuestionrNumber() {
		return this.et_number.getText().toString().trim();
	}

	public void setMeasureNumberVisible() {
		visble(et_measure, bt_next);
	}

	public String getMeasureNumber() {
		return this.et_measure.getText().toString().trim();

	}

	public RelativeLayout getEtChapterLl() {
		return et_chapter_ll;
	}

	public ImageButton getImageButton() {
		return btChapter;
	}

	/**
	 * Puts the given value into the chapter field as its actual text, not as its hint.
	 */
	public void setETchapteText(CharSequence hint) {
		this.et_chapter.setText(hint);
	}

	public EditText getEtchapter() {
		return et_chapter;
	}
	
	/**
	 * Returns the same field as getEtChapterLl.
	 */
	public RelativeLayout getEtchapterll(){
		return et_chapter_ll;
	}

	public EditText getEtpage() {
		return et_page;
	}

	public EditText getEtnumber() {
		return et_number;
	}

	public EditText getEtmeasure() {
		return et_measure;
	}

}
