/*
 * Two static helpers: one hides the soft keyboard using the focused view's window token, the other
 * extracts every run of digits from a string.
 */
package com.obdera.med.phone.resetpwd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * 隐藏输入法
	 * @param activity
	 */
	public static void hideSoftInput(Activity activity) {
		if(activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);    
			View focus = activity.getCurrentFocus();
			// With no focused view there is no window token to pass, so nothing is hidden.
			if(focus != null) {
				imm.hideSoftInputFromWindow(focus
						.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);    
			}
                }    
            }  
	
	/**
	 * 获取字符串中所有数字
	 * @param str
	 * @return
	 */
	public static List<String> spliteNumber(String str) {
        // Null input returns null, and a string with no digits returns an empty list. Runs stay
        // strings so leading zeros survive; "a007b12" gives ["007", "12"].
        if(str == null) {
            return null;
        }
        String regex = "\\d+";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(str);
        List<String> list = new ArrayList<String>();
        while(matcher.find()) {
            String num = matcher.group();
            list.add(num);
        }
        return list;
    }

}
