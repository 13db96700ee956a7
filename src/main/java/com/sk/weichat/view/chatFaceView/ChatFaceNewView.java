/*
 * Emoji panel view: it inflates a ViewPager with a TabLayout and builds three pages, a normal
 * emoji grid and two image grids whose taps report a name. Each page's clicks pass through this
 * view to the one EmotionClickListener that the host sets. All setup runs in the constructors,
 * attributes first and then init. So the view's context must be a FragmentActivity, and the
 * listener must be set before any item can be tapped. A broadcast receiver stays registered only
 * while the view is attached to a window.
 */
package com.sk.weichat.view.chatFaceView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sk.weichat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：
 * 当中包含了ViewPager，然后放置不同的表情页面Fragment
 */
public class ChatFaceNewView extends RelativeLayout {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;
    private EmotionClickListener emotionListener;
    private boolean showTabs;

    /**
     * This view calls only onEmojiClick and onGifClick; onPanelShown has an empty default, so
     * implementers may leave it out.
     */
    public interface EmotionClickListener {
        void onEmojiClick(SpannableString emoji);

        void onTextClick(String text);

        void onGifClick(String url);

        void onReset();

        default void onPanelShown() {
        }
    }

    public ChatFaceNewView(Context context) {
        super(context);
        init(context);
    }

    public ChatFaceNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init. showTabs is true unless ChatFaceView's showTabs
        // attribute sets it (false when attrs is null).
        applyAttributes(attrs);
        init(context);

    }

    public ChatFaceNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
        init(context);
    }

    /**
     * Recycles the TypedArray right after the read, since an obtained TypedArray must be returned
     * after use.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ChatFaceView);
        showTabs = ta.getBoolean(R.styleable.ChatFaceView_showTabs, true);
        ta.recycle();
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.chat_face_new_view, this);
        viewPager = (ViewPager) findViewById(R.id.faceViewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabFace);

        // With three pages, a limit of 3 creates every page at once and keeps each one instead of
        // destroying pages that are swiped away.
        viewPager.setOffscreenPageLimit(3);
        // The tab strip is linked before any adapter exists, and its tabs are built once
        // setAdapter runs, so the icon loop below must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Titles, icons and fragments are parallel lists: index 0 is the normal page, 1 the
        // majiang page and 2 the funny page.
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.emoji_tip_normal);
        titles.add(getResources().getString(R.string.app_name));

        images.add(R.drawable.emoji_tip_majiang);
        titles.add(getResources().getString(R.string.app_name));

        images.add(R.drawable.emoji_tip_funny);
        titles.add(getResources().getString(R.string.app_name));
        NormalEmojiFragment normalEmojiFragment = NormalEmojiFragment.newInstance(getResources().getString(R.string.emoji_all));
        // Fragments forward into this view instead of holding the host listener, so the host can
        // set its listener after construction.
        normalEmojiFragment.setEmojiClickListener((SpannableString emoji) -> notifyEmojiClick(emoji));
        fragments.add(normalEmojiFragment);
        EmojiPageFragment majiangEmojiFragment = EmojiPageFragment.newInstance(getResources().getString(R.string.emoji_majiang)
                , getResources().getString(R.string.emoji_original), R.drawable.icon_emoji_bixin);
        majiangEmojiFragment.setGifClickListener(s -> notifyTextClick(s));
        fragments.add(majiangEmojiFragment);
        EmojiPageFragment funnyEmojiFragment = EmojiPageFragment.newInstance(getResources().getString(R.string.emoji_funny)
                , getResources().getString(R.string.emoji_net_select), -1);
        funnyEmojiFragment.setGifClickListener(s -> notifyGifClick(s));
        fragments.add(funnyEmojiFragment);
        // Throws ClassCastException during construction if the view's context is not a
        // FragmentActivity.
        FacePagerAdapter facePagerAdapter = new FacePagerAdapter(((FragmentActivity) getContext()).getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(facePagerAdapter);

        for (int i = 0; i < fragments.size(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(titles.get(i), images.get(i)));
        }
    }

    /**
     * emotionListener is used without a check, so a tap before setEmotionClickListener throws
     * NullPointerException.
     */
    private void notifyEmojiClick(SpannableString emoji) {
        emotionListener.onEmojiClick(emoji);
    }


    private void notifyTextClick(String text) {
        emotionListener.onGifClick(text);
    }

    private void notifyGifClick(String url) {
        emotionListener.onGifClick(url);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注册 收藏刷新广播
        getContext().registerReceiver(emojiRefreshReceiver, new IntentFilter("com.gybixin.imCollectionRefresh_ChatFace"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(emojiRefreshReceiver);
    }

    private BroadcastReceiver emojiRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    public void setEmotionClickListener(EmotionClickListener emotionClickListener) {
        this.emotionListener = emotionClickListener;
    }

    // tab
    public View createTabView(String tabName, int resid) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_view, null);
        TextView tab_text_view = (TextView) view.findViewById(R.id.text_view);
        if (!TextUtils.isEmpty(tabName)) {
            tab_text_view.setText(tabName);
        }
        tab_text_view.setVisibility(View.GONE);
        ImageView tab_image_view = (ImageView) view.findViewById(R.id.image_view);
        tab_image_view.setImageResource(resid);
        return view;
    }
}
