/*
 * Adds reflective view injection and a set of forwarding aliases on top of the shared base
 * fragment. In onActivityCreated, every field annotated with @FieldIndex is filled from findView
 * before the parent's onActivityCreated runs. The remaining methods mostly forward to helpers the
 * parent provides.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.daltaza.fkb.saas.android.app.yodoosaas.activity.BaseActivity;
import com.daltaza.fkb.saas.android.app.yodoosaas.util.FieldIndex;
import com.daltaza.fkb.saas.android.app.yodoosaas.view.Progress;

import java.lang.reflect.Field;

public abstract class BaseFragment extends com.daltaza.fkb.saas.android.app.base.BaseFragment {

    /**
     * The Handler is bound to the thread that constructs the fragment, and post queues runnables
     * onto it.
     */
    private Handler handler = new Handler();

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BaseFragment: ", this.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // A failed injection is only printed, which leaves the fields not yet reached null.
            injectViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityCreated(savedInstanceState);
    }

    public final BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public final void injectViews() throws IllegalAccessException {
		Class<?> clazz = getClass();
		// getDeclaredFields returns only fields declared by the concrete runtime class, so an
		// annotated field inherited from an intermediate class is not set here.
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field.isAnnotationPresent(FieldIndex.class)) {
				int index = field.getAnnotation(FieldIndex.class).index();
				// An index of 0 or below is skipped, and that field keeps its current value.
				if (index > 0) {
					field.setAccessible(true);
					field.set(this, findView(index));
				}
			}
		}
	}

    public void post(Runnable runnable) {
        if (handler != null) handler.post(runnable);
    }

    /** The host screen's arguments (its intent's extras). */
    public Bundle getArgs() {
        return getIntentBundle();
    }

    /** Reloads what the page shows; pages with a list override it. */
    public void refresh() {
    }

    /** The view's trimmed text (Fragment.getText takes a string resource instead). */
    public String getText(TextView view) {
        return getText2(view);
    }

    public String getViewText(TextView view) {
        return getText2(view);
    }

    public String textOf(TextView view) {
        return getText2(view);
    }

    public String getTextValue(TextView view) {
        return getText2(view);
    }

    /**
     * The loading-dialog aliases return whatever Progress showProgress gives, with or without a
     * message resource.
     */
    public Progress createLoadingDialog(Context context, int messageId) {
        return showProgress(context, messageId);
    }

    public Progress createLoadingDialog(Context context) {
        return showProgress(context);
    }

    public Progress getLoadingDialog(Context context) {
        return showProgress(context);
    }

    public void dismissLoading() {
        dismissProgress();
    }

    public void log(Object msg) {
        logDebug(msg);
    }

    public void finishPage() {
        exitActivity();
    }
}
