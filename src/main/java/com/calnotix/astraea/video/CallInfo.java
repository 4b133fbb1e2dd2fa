package com.calnotix.astraea.video;

import com.calnotix.astraea.common.UserManager;
import com.calnotix.astraea.im.AstraeaCommandMessage;
import com.calnotix.astraea.im.ImManager;
import com.calnotix.astraea.model.entity.CommandInfo;
import com.calnotix.astraea.model.entity.UserInfo;

/**
 * One call of CallingActivity: the peer, the channel with its key, the direction and the state.
 * accept, refuse and release send the commands that go with them to the peer.
 */
public class CallInfo {

    public enum CallState {
        INITIAL, RING, CONNECT, CHAT, END_BY_SELF, END_BY_PEER, END_BY_SERVER, REFUSED, WAIT_TOO_LONG, ERROR
    }

    public CommandInfo peer;
    public String channel;
    public String token;
    public boolean incoming;
    private CallState state = CallState.RING;

    public CallState getState() {
        return state;
    }

    public void setState(CallState state) {
        this.state = state;
    }

    public void accept() {
        state = CallState.CONNECT;
        sendCommand(10001);
    }

    public void refuse() {
        state = CallState.REFUSED;
        sendCommand(105);
    }

    /**
     * Tells the peer how the call ended when this side ended it: 103 for a cancel or hang-up, 106
     * when the caller gave up ringing.
     */
    public void release() {
        if (state == CallState.END_BY_SELF) {
            sendCommand(103);
        } else if (state == CallState.WAIT_TOO_LONG && !incoming) {
            sendCommand(106);
        }
    }

    private void sendCommand(int code) {
        UserInfo me = UserManager.getUser();
        AstraeaCommandMessage msg = new AstraeaCommandMessage(code);
        msg.channel_name = channel;
        msg.income_user = new CommandInfo().setUser_id(me.user_id).setUser_no(me.user_no)
                .setRole_id(me.role_id).setAvatar(me.avatar).setGender(me.gender)
                .setNickname(me.nickname);
        ImManager.sendCommandMessage(msg, peer.user_id);
    }
}
