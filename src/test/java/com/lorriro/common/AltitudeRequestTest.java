/*
 * Tests AltitudeRequest against a StubServer. Heights land in the caller's map and reach the
 * listener. A request made while another is pending is kept only when its queue flag is true, and
 * answers with the wrong number of heights are dropped. The test itself is the listener and
 * collects each altitude in order.
 */
package com.lorriro.common;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import host.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AltitudeRequestTest implements AltitudeRequestListener {
  static final LatLng ZUGSPITZE = new LatLng(47.421066, 10.985365);
  static final LatLng DENVER = new LatLng(39.739236, -104.990251);
  final List<Double> altitudes = new ArrayList<>();
  Device device;
  AltitudeRequest request;

  public void setAltitude(double altitude) {
    altitudes.add(altitude);
  }

  @Before
  public void startServer() throws IOException {
    StubServer.start();
    device = new Device();
    request = new AltitudeRequest(device.app, this);
  }

  @Test
  public void heightsGoToMapAndListenerAndQueuedRequestFollows() {
    Map<LatLng, Integer> both = new HashMap<>();
    Map<LatLng, Integer> queued = new HashMap<>();
    Map<LatLng, Integer> dropped = new HashMap<>();
    // The first request runs. Of the two sent while it is pending, the one flagged true is queued
    // and runs afterwards, and the false one is dropped, so its map stays empty.
    request.sendRequest(Arrays.asList(ZUGSPITZE, DENVER), both, false);
    request.sendRequest(Arrays.asList(DENVER), queued, true);
    request.sendRequest(Arrays.asList(ZUGSPITZE), dropped, false);
    device.settle();

    assertEquals(Integer.valueOf(2962), both.get(ZUGSPITZE));
    assertEquals(Integer.valueOf(1609), both.get(DENVER));
    assertEquals(Integer.valueOf(1609), queued.get(DENVER));
    assertEquals(0, dropped.size());
    // The listener hears once per request, both times 1609, although the first request also
    // measured a second point.
    assertEquals(Arrays.asList(1609.0, 1609.0), altitudes);
  }

  @Test
  public void unknownPlaceGivesErrorValue() {
    request.sendRequest(48.137154, 11.576124, false);
    device.settle();
    assertEquals(Arrays.asList((double) AltitudeRequest.ERROR_VALUE), altitudes);
  }

  @Test
  public void heightCountNotMatchingIsIgnored() throws Exception {
    Map<LatLng, Integer> result = new HashMap<>();
    // The fields are set by hand so that parse runs without any network. Two heights for one
    // coordinate are rejected, leaving both the map and the listener untouched.
    request.coordinates = Arrays.asList(ZUGSPITZE);
    request.result = result;
    request.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
        "<response><height>1</height><height>2</height></response>".getBytes("UTF-8"))));
    assertEquals(0, result.size());
    assertEquals(0, altitudes.size());
  }
}
