/*
 * Base for view controllers that build their UI from annotations. inject inflates the layout id
 * named by the subclass's InjectLayout and fills each InjectView field with the matching child
 * view. When isForActivityContentView returns true, it also sets that layout as the activity's
 * content view. Subclasses must call inject, normally from their constructor, before touching any
 * injected field. The inject context is kept in mContext, which setListener later casts to a click
 * listener. The visibility and text helpers then act on the injected views.
 */
package com.obdera.med.phone.app.extra;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class AnnotationManager {

	protected Context mContext;
	protected View layout;

	public AnnotationManager(Context context) {}

	abstract protected boolean isForActivityContentView();

	public View getView() {
		return layout;
	}

	/**
	 * Returns null and injects nothing when the class carries no InjectLayout. When
	 * isForActivityContentView is true, context must be an Activity or the cast throws.
	 */
	public View inject(Context context) {
		this.mContext = context;
		initRoot(mContext);
		if (layout != null) {
			injectView(layout);
			if (isForActivityContentView()) {
				((Activity) context).setContentView(layout);
			}
		}
		return layout;
	}

	/**
	 * getDeclaredAnnotations looks only at the runtime class itself, so the annotation must sit on
	 * the concrete subclass; the first InjectLayout found wins.
	 */
	private void initRoot(Context context) {
		Annotation[] cans = getClass().getDeclaredAnnotations();
		if (cans == null || cans.length <= 0) {
			return;
		}
		for (Annotation annotation : cans) {
			if (annotation.annotationType() == InjectLayout.class) {
				InjectLayout injectLayout = (InjectLayout) annotation;
				layout = View.inflate(context, injectLayout.value(), null);
				return;
			}
		}
	}

	private void injectView(View view) {
		inject(this, view, Finder.VIEW);
	}

	/**
	 * Only fields declared on parent's own class are scanned, not inherited ones. An id absent
	 * from the layout leaves the field null because findViewById returns null. Reflection failures
	 * are rethrown as RuntimeException naming the id.
	 */
	private void inject(Object parent, Object view, Finder finder) {
		if (null == parent){return;}
		Class<?> clazz = parent.getClass();
		Field[] fields = clazz.getDeclaredFields();
		if (null == fields || fields.length <= 0) {return;}
		for (Field field : fields) {
			if (field.isAnnotationPresent(InjectView.class)) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				try {
					field.setAccessible(true);
					field.set(parent, finder.find(view, injectView.value()));
				} catch (IllegalArgumentException e) {
					throw new RuntimeException("IllegalArgumentException, View for id=" + injectView.value(), e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("IllegalAccessException, View for id=" + injectView.value(), e);
				}
			}
		}
	}

	/**
	 * Every view gets mContext as its listener, so inject must have run and the context must
	 * implement View.OnClickListener, otherwise the cast throws ClassCastException.
	 */
	protected void setListener(View... views) {
		if (views != null && views.length > 0) {
			for (View v : views) {
				v.setOnClickListener((View.OnClickListener) mContext);
			}
		}
	}

	public void setOnClickListener(){}

	public void setOnClickListener(View.OnClickListener onClickListener){}

	public void gone(View... views) {
		setVisibility(View.GONE, views);
	}

	public void visble(View... views) {
		setVisibility(View.VISIBLE, views);
	}

	public void invisble(View... views) {
		setVisibility(View.INVISIBLE, views);
	}

	/**
	 * A null or empty array is ignored, but a null element inside it throws.
	 */
	private void setVisibility(int viewType, View... views) {
		if (views != null && views.length > 0) {
			for (View v : views) v.setVisibility(viewType);
		}
	}

	public void setText(CharSequence text){}

	public void setText(TextView textView, CharSequence text){
		textView.setText(text);
	}

	/**
	 * Strategy for where an id is searched; injectView uses VIEW with the inflated layout as
	 * parent.
	 */
	public enum Finder {
		VIEW {
			@Override
			public View find(Object parent, int id) {
				return ((View) parent).findViewById(id);
			}
		},
		ACTIVITY {
			@Override
			public View find(Object parent, int id) {
				return ((Activity) parent).findViewById(id);
			}
		};

		public abstract View find(Object parent, int id);
	}

}
