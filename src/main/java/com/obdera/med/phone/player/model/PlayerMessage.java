/*
 * Message codes for the player screen. They take consecutive values from 0x20000 to 0x20005, so
 * each one is distinct. The trailing notes say what each code triggers.
 */
package com.obdera.med.phone.player.model;

/**
 * 播放器-消息
 */
 public class PlayerMessage {
    public final static int PLAYER_HIDE_TOOLBAR = 0x20000;// 开始隐藏播放器控件

    public final static int PALYER_UPDATE_BUTTON_PAUSE = 0x20001;// 暂停播放后更新播放按钮

    public final static int PLAYER_TO_LOGIN = 0x20002;// 跳入登陆页面

    public final static int LOGIN_SUCCEED_TO_PLAYER = 0x20003;// 登陆成功后回到播放器页面

    public final static int PLAYER_HIDE_LOCKBUTTON = 0x20004;// 隐藏播放器控件

    public final static int BUFFER_WAIT = 0x20005;// SDK缓冲中
}
