package com.zenlavex.homemate.user;

import com.zenlavex.homemate.common.BaseFragment;

/**
 * 底部语音标签的页面：语音标签没有自己的页面（点击打开语音控制），占位用的空页面
 */
public class EmptyFragment extends BaseFragment {
}
