// Stand-in for Tencent TUIKit (com.tencent.qcloud, not served on Maven Central), over the in-process IM stand-in.
package com.tencent.qcloud.tuikit.tuichat.bean;

import java.io.Serializable;

/** A member of a group as the chat sees it. */
public class GroupMemberInfo implements Serializable {
    private String account;
    private String nickName;
    private String nameCard;
    private String iconUrl;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /** Group card, else nickname, else the account. */
    public String getDisplayName() {
        if (nameCard != null && !nameCard.isEmpty()) return nameCard;
        if (nickName != null && !nickName.isEmpty()) return nickName;
        return account;
    }
}
