/*
 * Fills the multi-article message's list one row per TextImgBean: getView binds an item_text_img
 * row at each position to that bean, with its title as text and its img loaded into the cover
 * through AvatarHelper; the bean's url is not read here.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.TextImgBean;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.util.CommonAdapter;
import com.sk.weichat.util.ViewHolder;

import java.util.List;

/**
 * The articles after the first in a multi-article message: title and cover each.
 */
public class TextImgAdapter extends CommonAdapter<TextImgBean> {

    public TextImgAdapter(Context context, List<TextImgBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row comes from ViewHolder.get with the list's convertView, and the holder's view is
        // what gets returned, so the title and cover looked up below are the views of that row.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.item_text_img, position);
        TextImgBean bean = getItem(position);
        TextView title = holder.getView(R.id.item_title);
        title.setText(bean.title);
        ImageView cover = holder.getView(R.id.item_img);
        AvatarHelper.getInstance().loadImage(bean.img, cover);
        return holder.getConvertView();
    }
}
