/*
 * Shows a multi-item rich link card built from a JSON array in the message content. The first
 * element fills the header title, cover image and link, and each later element becomes a row in a
 * TextImgAdapter list. A click on the card opens the header's url in WebViewActivity.
 */
package com.sk.weichat.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.adapter.TextImgAdapter;
import com.sk.weichat.bean.TextImgBean;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.tool.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文(多)
 */
class TextImgListHolder extends BaseChatHolder {
    ListView listView;
    TextView tvTitle;
    ImageView ivCover;
    String linkUrl;

    @Override
    public void onInitViews(View view) {
        listView = view.findViewById(R.id.chat_item_content);
        tvTitle = view.findViewById(R.id.chat_title);
        ivCover = view.findViewById(R.id.chat_img);
        contentView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void onBindMessage(final ChatMessage message) {

        try {
            // Each element needs title, img and url keys; a missing key or non-array content
            // throws a JSONException, which is caught and logged below.
            JSONArray jsonArray = new JSONArray(message.getContent());
            // An empty array changes nothing, so the list's current adapter stays in place.
            if (jsonArray.length() > 0) {
                List<TextImgBean> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TextImgBean bean = new TextImgBean();
                    bean.title = jsonObject.getString("title");
                    bean.img = jsonObject.getString("img");
                    bean.url = jsonObject.getString("url");
                    // Example: with three elements, index 0 fills the header and indexes 1 and 2
                    // give a two-row list; a single element gives an empty list.
                    if (i > 0) {
                        list.add(bean);
                    } else {
                        tvTitle.setText(bean.title);
                        AvatarHelper.getInstance().loadImage(bean.img, ivCover);
                        linkUrl = bean.url;
                    }
                }
                // A new adapter is built on every bind from the rows collected above.
                TextImgAdapter adapter = new TextImgAdapter(context, list);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onContentClick(View view) {
        // linkUrl comes from element 0 only; rows in the list are not opened from here.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", linkUrl);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId(boolean isMySend) {
        return isMySend ? R.layout.chat_from_item_text_img_many : R.layout.chat_to_item_text_img_many;
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }
}
