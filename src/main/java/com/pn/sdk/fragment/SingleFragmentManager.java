/*
 * Hosts BaseFragment screens inside one container view through a FragmentManager, adding,
 * replacing, removing and counting them. show and replaceFragment build a fragment from its class
 * by reflection and put it in the container whose id comes from mParent. Each records a back-stack
 * entry named after the class and hands the fragment a reference back to this manager. Removal
 * paths commit each removal synchronously, one fragment at a time. finishActivity clears every
 * fragment and drops mManager, after which the guarded methods log and return early, then finishes
 * the activity that holds the container.
 */
package com.pn.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnUtils;

import java.util.List;

public class SingleFragmentManager {
    private final String TAG = "PnSDK SingleFragmentManager ";

    /**
     * Container for new fragments; only its id is used in transactions, and finishActivity looks
     * up the hosting activity from it. It may be null, in which case show returns without adding
     * anything, and so does replaceFragment.
     */
    private ViewGroup mParent;
    /**
     * Set to null by onDestroy, after which every method that calls managerIsNull returns early.
     */
    private FragmentManager mManager;

    public SingleFragmentManager(ViewGroup parent, FragmentManager manager){
        if(parent!=null){
            PnLog.d(TAG,"ViewGroup: "+parent.toString());
        }else{
            PnLog.w(TAG,"ViewGroup is null!");
        }
        mParent = parent;
        mManager = manager;
    }

    /**
     * @param clazz Fragment对应的类
     * @param bundle Fragment参数
     * @param needRemoveSame 是否需要移除FragmentManager中存在的同类Fragment
     */
    public void show(Class<? extends BaseFragment> clazz, Bundle bundle,boolean needRemoveSame){
        // The order matters: the "replace" flag clears every fragment first, then same-class
        // fragments are removed, and only then is the new one added, so a removal never hits the
        // fragment this call creates.
        if(managerIsNull("创建Fragment()>>"))
            return;
        if(mParent==null){
            PnLog.e(TAG,"创建Fragment()>>mParent is null , return!");
            return;
        }
        PnLog.d(TAG,"创建Fragment()>>"+clazz.toString());

        if(bundle!=null){
            // A true "replace" boolean in the arguments empties the manager. For example, with two
            // fragments present and replace set, both are removed before the new fragment is
            // added, and that same bundle becomes the new fragment's arguments. getBoolean returns
            // false when the key is absent.
            if(bundle.getBoolean("replace")){
                List<Fragment> fragmentList = mManager.getFragments();
                for(int i=0;i<fragmentList.size();i++){
                    PnLog.d(TAG,"创建Fragment()>>tag is replace, 移除fragment："+fragmentList.get(i).getClass().getName());
                    FragmentTransaction removeTransaction = mManager.beginTransaction().remove(fragmentList.get(i));

                    try {
                        // commitNow applies the removal synchronously, so it is finished before
                        // the add below. A failure, for example after the host state has been
                        // saved, is printed and the loop moves on.
                        removeTransaction.commitNow();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        if(needRemoveSame){
            List<Fragment> fragmentList = mManager.getFragments();
            for(int i=0 ; i<fragmentList.size() ; i++){
                // Matches on the fully qualified class name, so subclasses of clazz are kept and
                // every instance of exactly that class is removed.
                if(fragmentList.get(i).getClass().getName().equals(clazz.getName())){
                    PnLog.d(TAG,"移除fragment："+clazz.getName());
                    FragmentTransaction transaction = mManager.beginTransaction().remove(fragmentList.get(i));
                    try {
                        transaction.commitNow();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        BaseFragment baseFragment = null;
        try {
            // newInstance needs an accessible no-argument constructor. If it fails, the exception
            // is printed, baseFragment stays null, and the else branch logs the failure instead of
            // adding anything.
            baseFragment = clazz.newInstance();
            // Arguments are set before the fragment is added; a null bundle leaves it with no
            // arguments.
            baseFragment.setArguments(bundle);
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        if(baseFragment!=null){
            //创建
            FragmentTransaction fragmentTransaction = mManager.beginTransaction().add(mParent.getId(),baseFragment);
            // Because this transaction uses addToBackStack, commitNow is not allowed, so it is
            // committed asynchronously below.
            fragmentTransaction.addToBackStack(clazz.getName());
            //显示创建的Fragment
            fragmentTransaction.show(baseFragment).commitAllowingStateLoss();
            PnLog.d(TAG,"创建Fragment()>>创建完成："+baseFragment);

            // Runs right after an asynchronous commit, so the fragment is not yet attached when it
            // receives this manager.
            baseFragment.setSingleFragmentManager(this);
        }else {
            PnLog.e(TAG,"创建Fragment()>>创建失败：fragment is null!");
        }
    }

    /**
     * 关闭原有Fragment并显示新Fragment
     * @param clazz
     * @param bundle
     */
    public void replaceFragment(Class<? extends BaseFragment> clazz, Bundle bundle){
        PnLog.d(TAG,"替换Fragment："+clazz);
        if(managerIsNull("replaceFragment"))
            return;
        if(mParent==null){
            PnLog.e(TAG,"替换Fragment()>>mParent is null , return!");
            return;
        }
        BaseFragment baseFragment = null;
        try {
            baseFragment = clazz.newInstance();
            baseFragment.setArguments(bundle);
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        if(baseFragment!=null){
            //创建
            FragmentTransaction fragmentTransaction = mManager.beginTransaction().replace(mParent.getId(),baseFragment);
            fragmentTransaction.addToBackStack(clazz.getName());

            fragmentTransaction.show(baseFragment).commitAllowingStateLoss();
            baseFragment.setSingleFragmentManager(this);
        }else {
            PnLog.e(TAG,"替换Fragment失败：fragment is null!");
        }
    }

    /**
     * 移除Fragment
     * @param fragment
     */
    public void removeFragment(BaseFragment fragment){
        PnLog.v(TAG,"removeFragment()");
        if(managerIsNull("removeFragment"))
            return;

        if(fragment == null){
            PnLog.e(TAG,"removeFragment  fragment is null, return!");
            return;
        }
        try {
            PnLog.d(TAG,"移除: "+fragment.getClass().getName());
            // Synchronous removal. Any exception is printed and swallowed, so callers get no
            // failure signal.
            mManager.beginTransaction().remove(fragment).commitNow();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 根据Fragment名称移除
     * @param fragmentName
     */
    public void removeFragmentByName(String fragmentName){
        if(managerIsNull("removeFragmentByName"))
            return;

        if(TextUtils.isEmpty(fragmentName)){
            PnLog.e(TAG,"removeFragmentByName , fragmentName is empty , return! ");
            return;
        }
        PnLog.d(TAG,"removeFragmentByName, 移除: "+fragmentName);
        List<Fragment> fragmentList = mManager.getFragments();
        for(int i=0 ; i<fragmentList.size() ; i++){
            PnLog.d(TAG,"fragment："+fragmentList.get(i).getClass().getName());
            // Compares with the fully qualified class name, so a name without its package matches
            // nothing. Every match is removed, not only the first.
            if(fragmentList.get(i).getClass().getName().equals(fragmentName)){
                PnLog.d(TAG,"removeFragmentByName, 移除fragment："+fragmentList.get(i).getClass().getName());
                FragmentTransaction transaction = mManager.beginTransaction().remove(fragmentList.get(i));
                try {
                    transaction.commitNow();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    public int getFragmentNum(){
        if(managerIsNull("getFragmentNum"))
            return 0;

        // Counts every fragment the manager holds, hidden ones included, and returns 0 once
        // finishActivity has dropped the manager.
        if(mManager.getFragments()!=null)
            return mManager.getFragments().size();
        else {
            PnLog.e(TAG,"mManager.getFragments() is null , return 0 !");
            return 0;
        }
    }

    /**
     * 判断FragmentManager中是否有显示出的Fragment
     * @return
     */
    public boolean isShowFragments(){
        PnLog.d(TAG,"isShowFragments()");
        if(managerIsNull("isShowFragments"))
            return false;

        List<Fragment> fragmentList = mManager.getFragments();
        for(int i=0;i<fragmentList.size();i++){
            PnLog.d(TAG,"fragment："+fragmentList.get(i).getClass().getName());
            // isVisible is true only for a fragment that is added, not hidden, and whose view is
            // attached and visible. A fragment whose asynchronous add from show has not run yet is
            // therefore not counted.
            if(fragmentList.get(i).isVisible()){
                PnLog.d(TAG,"isShowFragments, showing fragment："+fragmentList.get(i).getClass().getName());
                return true;
            }
        }
        PnLog.d(TAG,"isShowFragments(), not have show fragment, retur false!");
        return false;
    }

    /*
     * 打印所有的Fragment
     */
    public void ouputFragments(){
        if(managerIsNull("ouputFragments"))
            return;

        List<Fragment> fragmentList = mManager.getFragments();
        for(int i=0;i<fragmentList.size();i++){
            PnLog.d(TAG,"存在的Fragment"+fragmentList.get(i).getClass().getName());
        }

    }

    public void finishActivity(){
        // onDestroy runs first, so fragments are removed while the activity is still alive;
        // mManager stays null for the rest of this instance's life.
        onDestroy();
        // With a null parent no activity can be found, so only the fragments are cleared and
        // nothing is finished.
        if(mParent!=null){
            Activity activity = PnUtils.getActivityFromView(mParent);
            if(activity!=null){
                PnLog.d(TAG,"finishActivity: "+activity.getLocalClassName());
                activity.finish();
            }
        }
    }

    private void onDestroy() {
        PnLog.d(TAG,"onDestroy().");
        if(managerIsNull("onDestroy"))
            return;

        List<Fragment> fragmentList = mManager.getFragments();
        for(int i=0;i<fragmentList.size();i++){
            PnLog.d(TAG,"移除fragment："+fragmentList.get(i).getClass().getName());
            FragmentTransaction transaction = mManager.beginTransaction().remove(fragmentList.get(i));
            try {
                transaction.commitNow();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Cleared so that the methods calling managerIsNull treat this manager as gone.
        mManager = null;
    }

    /**
     * Logs the caller-supplied tag with the error and returns true when there is no manager;
     * callers then return their empty result.
     */
    private boolean managerIsNull(String tag){
        if(mManager == null){
            PnLog.e(TAG,tag+", FragmentManager is null!");
            return true;
        }else {
            return false;
        }
    }
}
