package com.dalvera.user.getui;

import com.igexin.sdk.PushService;

/**
 * 描述：个推 的推送服务
 */

public class GeTuiPushService extends PushService {
}
