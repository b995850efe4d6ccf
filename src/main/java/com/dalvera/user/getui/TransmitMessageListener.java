/*
 * Callback that GeTuiListenerHolder uses to hand forwarded push messages to one activity.
 */
package com.dalvera.user.getui;

import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 描述：消息监听
 */

public interface TransmitMessageListener {
    void onTransmitMessage(GTTransmitMessage message);
}
