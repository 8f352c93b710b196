package com.dorvodor.react_native_share.wxapi;

/**
 * WeChat answers wxPay here; WXEntryActivity holds the logic.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
