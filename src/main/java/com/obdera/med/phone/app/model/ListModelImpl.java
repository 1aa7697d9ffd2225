/*
 * List version of GenericModelImpl. The factory's unchecked cast yields DataModel<List<D>>, so the
 * parser for mType must return a List.
 */
package com.obdera.med.phone.app.model;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.impl.EnumType;
import com.obdera.frame.model.DataModel;
import com.obdera.frame.model.ListModel;

import java.util.List;

public class ListModelImpl<D> extends ListModel<D> {

	public ListModelImpl(EnumType type) {
		super(type);
	}

	@Override
	protected DataModel<List<D>> newDataModel() {
		return DataModelFactoryImpl.getInstance_2().get(BaseApplication.mContext,mType, this, this, mArg);
	}
}
