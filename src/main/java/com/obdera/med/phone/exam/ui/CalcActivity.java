/*
 * Simple calculator screen. Every leaf view under calcKeys gets this click handler, and the first
 * character of the key's text decides the action. Digits and a point extend the current input, C
 * clears all state, and any other key folds the input into the running value using the pending
 * operator. Operators are applied left to right, with no precedence.
 */
package com.obdera.med.phone.exam.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.med.phone.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 做题时用的计算器: 数字键、四则运算 (从左到右依次计算)、等号和清除.
 */
public class CalcActivity extends Activity implements View.OnClickListener {
	private TextView display;
	/** 已算出的值 */
	private BigDecimal value;
	/** 待做的运算, 0 为没有 */
	private char operator;
	/** 正在输入的数 */
	private String input = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_calc_layout);
		display = (TextView) findViewById(R.id.calcDisplay);
		bind((ViewGroup) findViewById(R.id.calcKeys));
		display.setText("0");
	}

	/**
	 * Recurses through nested layouts, so every non-group view, including keys inside rows, is
	 * wired to onClick.
	 */
	private void bind(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				bind((ViewGroup) child);
			} else {
				child.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		String key = ((TextView) v).getText().toString();
		char c = key.charAt(0);
		if (Character.isDigit(c) || c == '.') {
			// A second decimal point in the same number is ignored.
			if (c == '.' && input.contains(".")) {
				return;
			}
			input += key;
			display.setText(input);
		} else if (c == 'C') {
			value = null;
			operator = 0;
			input = "";
			display.setText("0");
		} else {
			if (!input.isEmpty()) {
				// Input that starts with a point, such as ".5", gets a leading 0 before parsing.
				BigDecimal number = new BigDecimal(input.startsWith(".") ? "0" + input : input);
				try {
					// Each operator key applies the previous pending operator. Example: 2 + 3 × 4
					// = gives (2+3)×4 = 20. After =, the operator is 0, so the next number
					// replaces the shown result instead of combining with it.
					value = value == null || operator == 0 ? number : apply(value, operator, number);
				} catch (ArithmeticException e) {
					value = null;
					operator = 0;
					input = "";
					display.setText("错误");
					return;
				}
				input = "";
				display.setText(value.stripTrailingZeros().toPlainString());
			}
			// An operator pressed with empty input only replaces the pending one. Example: 5 + × 2
			// = gives 10.
			operator = c == '=' ? 0 : c;
		}
	}

	private static BigDecimal apply(BigDecimal a, char op, BigDecimal b) {
		switch (op) {
		case '+':
			return a.add(b);
		case '-':
			return a.subtract(b);
		case '×':
			return a.multiply(b);
		default:
			// Any operator other than +, - or × divides, to 8 decimal places rounded half up.
			// Example: 1 ÷ 3 gives 0.33333333.
			return a.divide(b, 8, RoundingMode.HALF_UP);
		}
	}
}
