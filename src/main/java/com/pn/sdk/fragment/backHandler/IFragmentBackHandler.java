/*
 * Lets a fragment take the back key; true means it consumed it.
 */
package com.pn.sdk.fragment.backHandler;

/**
 * Fragment处理返回键：返回true表示已处理。
 */
public interface IFragmentBackHandler {
    boolean onBackPressed();
}
