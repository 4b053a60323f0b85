/*
 * Checks NetWorkInfo.getSharePreKey on one reused object. A new NetWorkInfo, WIFI with an empty
 * SSID, mobile with an unknown subtype and the no-network type are each expected to give null.
 */
package com.yy.httpdns.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yy.httpdns.util.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cache key rules: a key only for WIFI with an SSID or mobile with a known subtype.
 */
@RunWith(RobolectricTestRunner.class)
public class NetWorkInfoTest {

    @Test
    public void sharePreKeyNeedsAKnownNetwork() {
        NetWorkInfo netWorkInfo = new NetWorkInfo();
        assertNull(netWorkInfo.getSharePreKey("example.com"));

        assertNull(netWorkInfo.initByWIFI(NetworkUtil.TYPE_WIFI, "").getSharePreKey("example.com"));
        // The expected keys join a network prefix, the host and then the SSID or mobile subtype:
        // TYPE_WIFI with "lab" gives "1example.comlab", and TYPE_MOBILE with subtype 3 gives
        // "2example.com3".
        assertEquals("1example.comlab",
                netWorkInfo.initByWIFI(NetworkUtil.TYPE_WIFI, "lab").getSharePreKey("example.com"));

        assertNull(netWorkInfo.initByMobile(NetworkUtil.TYPE_MOBILE, NetworkUtil.TYPE_UNKNOWN)
                .getSharePreKey("example.com"));
        assertEquals("2example.com3",
                netWorkInfo.initByMobile(NetworkUtil.TYPE_MOBILE, 3).getSharePreKey("example.com"));

        assertNull(netWorkInfo.initByUnknow(NetworkUtil.TYPE_NOT_NETWORK).getSharePreKey("example.com"));
    }
}
