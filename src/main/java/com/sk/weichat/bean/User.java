package com.sk.weichat.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * A user as the server describes it (user info, login) and as the app keeps it.
 * The telephone carries the area code in front: area code "86", telephone "8613800000000".
 */
public class User implements Parcelable {
    private String userId;
    private String nickName;
    private String areaCode;
    private String telephone;
    /** The encoded password of the last login on this device (CryptoUtil.encodePassword). */
    private String password;
    private double balance;
    private int realNameCertified;
    /** 2 is a public (service) account. */
    private int userType;
    private Friends friends;

    /** How the viewing user relates to this user. */
    public static class Friends {
        private String phoneRemark;
        private int isBeenBlack;

        public String getPhoneRemark() {
            return phoneRemark;
        }

        public void setPhoneRemark(String phoneRemark) {
            this.phoneRemark = phoneRemark;
        }

        /** 1 when this user has blacklisted the viewing user. */
        public int getIsBeenBlack() {
            return isBeenBlack;
        }

        public void setIsBeenBlack(int isBeenBlack) {
            this.isBeenBlack = isBeenBlack;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /** The telephone without the area code in front, e.g. "13800000000". */
    @JSONField(serialize = false)
    public String getTelephoneNoAreaCode() {
        if (telephone != null && areaCode != null && telephone.startsWith(areaCode)) {
            return telephone.substring(areaCode.length());
        }
        return telephone;
    }

    /** The telephone with its middle hidden, e.g. "138****0000". */
    @JSONField(serialize = false)
    public String getDesensitizationPhoneNum() {
        String phone = getTelephoneNoAreaCode();
        if (TextUtils.isEmpty(phone) || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public int getRealNameCertified() {
        return realNameCertified;
    }

    public void setRealNameCertified(int realNameCertified) {
        this.realNameCertified = realNameCertified;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public Friends getFriends() {
        return friends;
    }

    public void setFriends(Friends friends) {
        this.friends = friends;
    }

    // Parcelled as its JSON, the form it has on the wire and in the database.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), User.class);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
