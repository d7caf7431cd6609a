/*
 * Stand-in for the xUtils 2 class ViewUtils, written for this app (the library is not served by
 * any registry). Only inject(Activity) is provided: it sets @ViewInject fields and binds
 * @OnClick / @OnItemClick methods. Calling it again simply sets the same views and listeners
 * again.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        // Walks the activity's own classes, stopping at android.app.Activity.
        for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class;
                cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject != null) {
                    injectField(activity, field, inject.value());
                }
            }
            for (Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        bindClick(activity, method, id);
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        bindItemClick(activity, method, id);
                    }
                }
            }
        }
    }

    private static void injectField(Activity activity, Field field, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            Log.e(TAG, "no view for field " + field.getName());
            return;
        }
        try {
            field.setAccessible(true);
            field.set(activity, view);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.e(TAG, "cannot set field " + field.getName(), e);
        }
    }

    private static void bindClick(final Activity activity, final Method method, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            Log.e(TAG, "no view for method " + method.getName());
            return;
        }
        method.setAccessible(true);
        view.setOnClickListener(v -> call(method, activity, v));
    }

    private static void bindItemClick(final Activity activity, final Method method, int id) {
        View view = activity.findViewById(id);
        if (!(view instanceof AdapterView)) {
            Log.e(TAG, "no AdapterView for method " + method.getName());
            return;
        }
        method.setAccessible(true);
        ((AdapterView<?>) view).setOnItemClickListener(
                (parent, itemView, position, rowId) ->
                        call(method, activity, parent, itemView, position, rowId));
    }

    // An exception thrown by the app's method is passed on unchanged where possible.
    private static void call(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
