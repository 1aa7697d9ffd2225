/*
 * Starts an asynchronous load of every major through a ListModelImpl set up with
 * RequestTypeImpl.Major. The observer is registered before start() is called, so events raised by
 * the load find it already attached.
 */
package com.obdera.med.phone.shopping.impl;

import android.content.Context;

import com.obdera.frame.model.AsyncObserver;
import com.obdera.med.phone.app.entity.Major;
import com.obdera.med.phone.app.model.ListModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.shopping.core.AllMajorGetter;

/**
 * 描述 ：实现了AllMajorGetter中的IAllMajorGet接口，使用ListModelImpl获取所有专业
 *
 */
public class AllMajorGetImpl implements AllMajorGetter.IAllMajorGet {
	private Context context;
	
	public AllMajorGetImpl(Context context){
		this.context = context;
	}

	@Override
	public void getAllMajor(AllMajorGetter.EventHandler handler) {
		ListModelImpl<Major> loader = new ListModelImpl<Major>(
				RequestTypeImpl.Major);
		loader.registerDataSetObserver(new AsyncObserver() {

			@Override
			public void onError(Throwable ex) {

			}

			@Override
			public void onChanged() {

			}

		});
		loader.start();
	}

}
