/*
 * Shows a title-less, transparent-background waiting dialog that the user cannot cancel. The
 * static show, isVisible and dismiss helpers find the fragment by a caller-chosen tag in the
 * activity's support FragmentManager.
 */
package com.obdera.med.phone.find;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obdera.med.phone.R;

public class WaitingDialogFragment extends DialogFragment {

	public WaitingDialogFragment(){
		
	}

	private static WaitingDialogFragment getInstance(){
		return new WaitingDialogFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
		View v = inflater.inflate(R.layout.dialog_waiting, null);
		return v;
	}

	public static void show(FragmentActivity activity, String tag){
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment pre = manager.findFragmentByTag(tag);
		// Any earlier fragment under the same tag is removed first, so repeated calls do not stack
		// dialogs.
		if(pre != null){
			manager.beginTransaction().remove(pre).commit();
		}
		DialogFragment waitingDF = getInstance();
		waitingDF.show(manager, tag);
	}
	
	/**
	 * A static overload, separate from Fragment's own isVisible(); it returns false when nothing
	 * is registered under the tag.
	 */
	public static boolean isVisible(FragmentActivity activity, String tag){
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment pre = manager.findFragmentByTag(tag);
		if(pre != null){
			return pre.isVisible();
		}else{
			return false;
		}
	}
	
	public static void dismiss(FragmentActivity activity, String tag){
		FragmentManager manager = activity.getSupportFragmentManager();
		Fragment pre = manager.findFragmentByTag(tag);
		if(pre != null){
			// commitAllowingStateLoss lets dismissal run even after the activity has saved its
			// state, where commit would throw.
			manager.beginTransaction().remove(pre).commitAllowingStateLoss();
		}
	}
}
