package com.sk.weichat.view.chatHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.tool.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图文（单条）
 */

class TextImgHolder extends BaseChatHolder {
    TextView tvTitle;
    TextView tvText;
    ImageView ivCover;
    String linkUrl;

    @Override
    public void onInitViews(View view) {
        tvTitle = view.findViewById(R.id.chat_title);
        tvText = view.findViewById(R.id.chat_text);
        ivCover = view.findViewById(R.id.chat_img);
        contentView = view.findViewById(R.id.chat_warp_view);
    }

    @Override
    public void onBindMessage(final ChatMessage message) {
        try {
            // The content must be a JSON object with title, sub, img and url. A missing key or
            // other content empties the card, so nothing of an earlier message stays.
            JSONObject jsonObject = new JSONObject(message.getContent());
            String title = jsonObject.getString("title");
            String text = jsonObject.getString("sub");
            String img = jsonObject.getString("img");
            linkUrl = jsonObject.getString("url");

            tvTitle.setText(title);
            tvText.setText(text);
            AvatarHelper.getInstance().loadImage(img, ivCover);
        } catch (JSONException e) {
            e.printStackTrace();
            tvTitle.setText(null);
            tvText.setText(null);
            ivCover.setImageDrawable(null);
            linkUrl = null;
        }
    }

    @Override
    protected void onContentClick(View view) {
        // The link is opened in the in-app web view. It is null if the last bind did not parse.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", linkUrl);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId(boolean isMySend) {
        return isMySend ? R.layout.chat_from_item_text_img : R.layout.chat_to_item_text_img;
    }

    @Override
    public boolean hasExtraInfo() {
        return true;
    }
}
