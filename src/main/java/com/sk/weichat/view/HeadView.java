package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.util.DensityUtil;

/**
 * A chat row's avatar: round by default, with a coloured ring for a group's owner or admin.
 */
public class HeadView extends FrameLayout {
    private final RoundedImageView headImage;

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headImage = new RoundedImageView(context);
        headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headImage.setOval(true);
        addView(headImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getHeadImage() {
        return headImage;
    }

    public void setRound(boolean round) {
        headImage.setOval(round);
    }

    /** The sender's role in the group: 1 owner, 2 admin; others (or none) get no ring. */
    public void setGroupRole(Integer role) {
        boolean ring = role != null && (role == 1 || role == 2);
        headImage.setBorderWidth(ring ? DensityUtil.dp2px(getContext(), 2) : 0f);
        headImage.setBorderColor(ContextCompat.getColor(getContext(), role != null && role == 1 ? R.color.role_owner : R.color.role_admin));
    }
}
