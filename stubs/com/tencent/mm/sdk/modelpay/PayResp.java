/* Stand-in for the WeChat SDK (a sign-in and billing service that cannot be had here): only what this module and its tests call. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * No prepayId, returnKey or extData, which the SDK's PayResp has.
 */
public class PayResp extends BaseResp {
}
