/*
 * Reuses the layout of CourseStateHolder for the personal center: it relabels the items at
 * children 0, 2 and 4 as weekly listening hours, weekly questions and total listening hours, and
 * hides children 5 to 7. request loads the study state for a logged-in user and shows it through
 * updateView. The result is also stored in a per-uid map that is held in memory for this holder.
 * When offline or on an error, the cached entry, or an all-zero default, is shown instead.
 * updateView casts mRootView, which getView assigns, so getView must run before data arrives.
 */
package com.obdera.med.phone.app.ui.widget.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.frame.model.AsyncObserver;
import com.obdera.frame.utils.NetUtil;
import com.obdera.med.phone.app.entity.PageExtra;
import com.obdera.med.phone.app.entity.StudyInfo;
import com.obdera.med.phone.app.model.GenericModelImpl;
import com.obdera.med.phone.app.model.RequestTypeImpl;
import com.obdera.med.phone.app.ui.widget.StyleTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心用户学习状态
 */
public class UserStateHolder extends CourseStateHolder{
    /** 读取本地用户学习状态信息*/
    Map<String, StudyInfo> cacheInfo = new HashMap<String, StudyInfo>();
    public UserStateHolder(Context context) {
        super(context);
    }

    public View  getView(){
        LinearLayout linearLayout =(LinearLayout) super.getView();
        try {
            // Children 0, 2 and 4 must carry an ItemHolder tag. Any cast or index failure is
            // printed and swallowed, and the view is still returned with whatever labels were set.
            View v = linearLayout.getChildAt(0);
            StyleTextView textView =(StyleTextView) ((ItemHolder)v.getTag()).getTextView();
            textView.setTextStyle("0","小时");
            ((ItemHolder)v.getTag()).setDesc("本周听课");
            v = linearLayout.getChildAt(2);
            textView =(StyleTextView) ((ItemHolder)v.getTag()).getTextView();
            textView.setTextStyle("0","道");
            ((ItemHolder)v.getTag()).setDesc("本周做题");
            v = linearLayout.getChildAt(4);
            textView =(StyleTextView) ((ItemHolder)v.getTag()).getTextView();
            textView.setTextStyle("0","小时");
            ((ItemHolder)v.getTag()).setDesc("累计听课");
            linearLayout.getChildAt(5).setVisibility(View.GONE);
            linearLayout.getChildAt(6).setVisibility(View.GONE);
            linearLayout.getChildAt(7).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRootView = linearLayout;
        return mRootView;
    }


    @Override
    public void updateView(final StudyInfo s) {
        if(s != null){
            LinearLayout linearLayout = (LinearLayout) mRootView;
            String rightNumber = s.weekOfSubjectExam;
            String leftNumber = s.weekOfSubjectTime;
            String downNumber =s.userTotalTime;
            View v = linearLayout.getChildAt(0);
            StyleTextView textView =(StyleTextView) ((ItemHolder)v.getTag()).getTextView();
            textView.setTextStyle(leftNumber,"小时");
            v = linearLayout.getChildAt(2);
            textView =(StyleTextView) ((ItemHolder)v.getTag()).getTextView();
            textView.setTextStyle(rightNumber,"道");
            v = linearLayout.getChildAt(4);
            textView =(StyleTextView) ((ItemHolder)v.getTag()).getTextView();
            textView.setTextStyle(downNumber,"小时");
        }
    }
    @Override
    public  void request(Context mContext) {
        // Offline shows cached data. Online but logged out, the method does nothing.
        if (NetUtil.detectAvailable(mContext)) {
            if (PageExtra.isLogin()) {
                final GenericModelImpl<StudyInfo> loader = new GenericModelImpl<StudyInfo>(RequestTypeImpl.User_Study_State);
                loader.registerDataSetObserver(new AsyncObserver(){
                    @Override
                    public void onError(Throwable ex) {
                        // On failure the user sees the cached values for the current uid, or zeros
                        // if none are cached.
                        updateView(getCacheInfo());
                        Log.d("PersonalActivity", "onError");
                    }

                    @Override
                    public void onChanged() {
                        Log.d("PersonalActivity", "onChanged");
                        StudyInfo info = loader.getData();
                        // A null result is not cached. It still reaches updateView, which ignores
                        // it.
                        if(info != null){
                            String uid = PageExtra.getUid();
                            if(cacheInfo.containsKey(uid)){
                                cacheInfo.remove(uid);
                            }
                            cacheInfo.put(uid,info);
                        }
                        updateView(info);
                    }
                });
                loader.start();
            }
        }else{//无网络读取本地
            Log.d("PersonalActivity", "net break");
            updateView(getCacheInfo());
        }
    }

    @Override
    protected StudyInfo getCacheInfo() {
        StudyInfo info;
        try {
            info  = cacheInfo.get(PageExtra.getUid());
            if(info == null){
                info = createDefaultInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = createDefaultInfo();
        }
        return info;
    }
    /**
     * All three fields are "0", so the view shows 0 hours, 0 questions and 0 hours.
     */
    private StudyInfo createDefaultInfo(){
        StudyInfo info = new StudyInfo();
        info.weekOfSubjectExam = "0";
        info.userTotalTime = "0";
        info.weekOfSubjectTime = "0";
        return info;
    }
    /**
     * Changes only visibility; it starts no request.
     */
    public void onResume() {
        if(PageExtra.isLogin()){
            mRootView.setVisibility(View.VISIBLE);
        }else{
            mRootView.setVisibility(View.GONE);
        }
    }
}
