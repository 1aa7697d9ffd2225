/*
 * Inflates the layout named by a subclass's InjectContent annotation and fills its InjectView
 * fields by reflection. inject(Context) first stores the context in a static field shared by every
 * instance. It then inflates the root and wires fields through injectView. When the subclass says
 * so, it also makes the root the Activity's content view. The generic inject walks the target
 * class's declared fields and uses a Finder to resolve each id in either a View or an Activity,
 * while the empty hook methods do nothing unless a subclass overrides them.
 */
package com.obdera.med.phone.user.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public abstract class InjectViewManager {
	/**
	 * Static, so the context from the latest inject call is shared by all instances and
	 * subclasses.
	 */
	protected static Context mContext;
	private View mRoot;

	/**
	 * Reads only annotations declared on the runtime class itself. Without InjectContent, mRoot is
	 * left unchanged (null on a first call), so inject returns it without wiring any fields.
	 */
	private void initRoot(Context context) {
		Annotation[] annotations = this.getClass().getDeclaredAnnotations();
		if (annotations != null && annotations.length > 0) {
			for (Annotation a : annotations) {
				if (a.annotationType() == InjectContent.class) {
					InjectContent inject = (InjectContent) a;
					mRoot = View.inflate(context, inject.value(), null);
					return;
				}
			}
		}
	}

	public View inject(Context context) {
		mContext = context;
		initRoot(context);
		if (mRoot != null) {
			injectView(mRoot);
			// The cast requires the context to be an Activity whenever the subclass returns true.
			if (isForActivityContentView()) {
				((Activity) context).setContentView(mRoot);
			}
		}
		return mRoot;
	}

	abstract protected boolean isForActivityContentView();

	public void gone(View... views) {
		setVisibility(View.GONE, views);
	}

	public void visble(View... views) {
		setVisibility(View.VISIBLE, views);
	}

	public void invisble(View... views) {
		setVisibility(View.INVISIBLE, views);
	}

	private void setVisibility(int viewType, View... views) {
		// A null or empty varargs array is a no-op, but a null element inside the array would
		// still throw.
		if (views == null || views.length <= 0) {
			return;
		}
		for (View v : views) {
			v.setVisibility(viewType);
		}
	}
	
	public boolean isShown(View v) {
		return v.isShown();
	}

	public void injectView(View source) {
		inject(this, source, Finder.VIEW);
	}

	public void inject(Object target, Object source, Finder finder) {
		if (target == null) {
			return;
		}
		// getDeclaredFields covers only fields of the target's exact class, not inherited ones, so
		// annotated fields must be declared in the concrete subclass.
		Field[] fields = target.getClass().getDeclaredFields();
		if (fields == null || fields.length <= 0) {
			return;
		}

		for (Field field : fields) {
			if (field.isAnnotationPresent(InjectView.class)) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				try {
					field.setAccessible(true);
					// If the id is not found, the finder's null is stored as is. Reflection
					// failures are rethrown unchecked with the id in the message.
					field.set(target, finder.find(source, injectView.value()));
				} catch (IllegalArgumentException e) {
					throw new RuntimeException(
							"IllegalArgumentException, View for id="
									+ injectView.value(), e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(
							"IllegalAccessException, View for id="
									+ injectView.value(), e);
				}
			}
		}
	}

	public void onLoading() {
	}

	public void onFinish() {
	}

	public void setListeners(View.OnClickListener l) {
	}

	public void setTitle(CharSequence name) {
	}

	public void injectActivity(Activity target) {
		inject(target, target, Finder.ACTIVITY);
	}

	/**
	 * Chooses where an id is resolved: inside a View's hierarchy, or in an Activity's content.
	 */
	public enum Finder {
		VIEW {
			@Override
			public View find(Object source, int id) {
				return ((View) source).findViewById(id);
			}
		},
		ACTIVITY {
			@Override
			public View find(Object source, int id) {
				return ((Activity) source).findViewById(id);
			}
		};
		public abstract View find(Object source, int id);
	}
}
