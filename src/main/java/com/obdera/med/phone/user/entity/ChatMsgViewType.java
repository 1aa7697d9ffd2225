/*
 * Holds the two int codes, 0 and 1, for a chat message's view type.
 */
package com.obdera.med.phone.user.entity;

/**
 * 聊天内容枚举类
 * 
 */
public interface ChatMsgViewType {
    

    int IMVT_COM_MSG = 0; // 收到对方的消息
    int IMVT_TO_MSG = 1; // 对方收到的消息

}
