package com.sk.weichat.helper;

import android.content.Context;

import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.CoreManager;

/**
 * Whether the signed-in user has passed the real-name check; kept on the user
 * (User.getRealNameCertified, 1 = passed).
 */
public class RealNameHelper {

    public static void setCertified(Context context, boolean certified) {
        CoreManager coreManager = CoreManager.getInstance(context);
        User self = coreManager.getSelf();
        if (self != null) {
            self.setRealNameCertified(certified ? 1 : 0);
            coreManager.setSelf(self);
        }
    }
}
