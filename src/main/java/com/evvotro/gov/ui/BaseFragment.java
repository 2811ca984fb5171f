/*
 * Base for fragments. onCreateView inflates the subclass's layout and onViewCreated runs initView,
 * then registers with the event bus only when the class has a public @Subscribe method.
 * Registration lasts until onDestroyView, which checks isRegistered first because fragments
 * without subscribers were never registered.
 */
package com.evvotro.gov.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taigu.framework.eventbus.BusProvider;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Fragment 基类：加载布局，视图创建后初始化控件；有 @Subscribe 方法的 Fragment 注册到事件总线
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 宿主 Activity
     */
    protected Context mContext;

    public abstract int onCreateResource();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(onCreateResource(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        // Registering after initView means views are ready before any event arrives.
        if (hasSubscriber()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (BusProvider.getInstance().isRegistered(this)) {
            BusProvider.getInstance().unregister(this);
        }
        super.onDestroyView();
    }

    private boolean hasSubscriber() {
        // getMethods returns public methods, inherited ones included, so a handler declared on a
        // superclass also counts while a non-public one is not found.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
