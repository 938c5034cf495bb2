/*
 * Tests HttpRequest's URL building and its network error toast against a StubServer. The toast
 * timestamp is reset before each test so that a toast from an earlier test cannot throttle this
 * one.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
  Device device;

  @Before
  public void startServer() throws IOException {
    StubServer.start();
    device = new Device();
    HttpRequest.lastErrorToastTimestamp = 0;
  }

  @Test
  public void queryStringsEncodedOrNotAndArrays() {
    HttpRequest request = new HttpRequest(device.app);
    request.sendRequest("http://www.appcatalog.example/update?apptype=0", new ArrayList<>(Arrays.asList(
        new URLAttribute("a b", "c&d"),
        new URLAttribute("key", "x,y", false),
        new URLAttribute("ids", "1 2", true, true),
        new URLAttribute("raw", "1=2", false, true))));
    // Plain attributes are URL-encoded, a false flag leaves the value as it is, and a fourth
    // argument of true adds [] to the name. Every pair ends with an ampersand.
    assertEquals("http://www.appcatalog.example/update?apptype=0&a+b=c%26d&key=x,y&ids[]=1+2&raw[]=1=2&", request.mRequestURI);
    device.settle();
  }

  @Test
  public void failedRequestShowsThrottledErrorToast() {
    HttpRequest request = new HttpRequest(device.app);
    // With toasts disabled, a failed request shows nothing.
    request.disableHttpErrorToast();
    request.sendRequest("http://www.appcatalog.example/missing", null);
    device.settle();
    assertEquals(0, ShadowToast.shownToastCount());

    request.enableHttpErrorToast();
    request.sendRequest("http://www.appcatalog.example/missing", null);
    device.settle();
    assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    // A second failure right after the first adds no toast.
    request.sendRequest("http://www.appcatalog.example/missing", null, false);
    device.settle();
    assertEquals(1, ShadowToast.shownToastCount());
  }
}
