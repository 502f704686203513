package com.zalverel.tools.ads.native_ads_list.facebook;

import com.clockbyte.admobadapter.AdmobAdapterCalculator;

/** Where the Facebook ads go among the posts: the same arithmetic as the AdMob list ads. */
public class FacebookAdapterCalculator extends AdmobAdapterCalculator {
}
