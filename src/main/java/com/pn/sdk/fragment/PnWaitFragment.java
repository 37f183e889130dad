package com.pn.sdk.fragment;

/**
 * 等待页面（wait.html），由JsApi的wait显示和关闭。
 */
public class PnWaitFragment extends BaseFragment {
}
