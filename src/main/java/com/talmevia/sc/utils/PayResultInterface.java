package com.talmevia.sc.utils;

import java.util.HashMap;

/**
 * 支付结果回调: message 中 "Message" 为提示文字, type 1 为支付宝, 2 为微信
 */
public interface PayResultInterface {

    void PaySuccess(HashMap<String, Object> message, Integer type);

    void PayFailed(HashMap<String, Object> message, Integer type);
}
