/*
 * Runs BaseWebService and PushLocationService against a local SoapServer whose reply a lambda
 * builds from the method name and the parameters it received. It checks that base and extra
 * parameters arrive in order, that the column reply is split into one list per field, and that an
 * unreachable server gives null instead of an exception.
 */
package com.zenvono.sryqgzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import server.SoapServer;

/** A SOAP call and the "我的" column list, against the SOAP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoapTest {

    private static final String NAMESPACE = "http://tempuri.org";

    private SoapServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void callCarriesTheParamsAndReturnsTheResult() throws Exception {
        // Echoing method and params makes the reply show exactly what the server received.
        server = new SoapServer((method, params) -> method + " " + params);
        BaseWebService service = new BaseWebService(NAMESPACE, "getWeather", server.url(),
                Arrays.asList(new String[][] {{"city", "杭州"}}));
        // Extra params carry a third entry, the type; days and unit arrive after city.
        service.setOtherParams(Arrays.asList(new String[][] {{"days", "3", "int"}, {"unit", "C", "string"}}));
        assertEquals("getWeather {city=杭州, days=3, unit=C}", service.getXmlDataFromServe());
    }

    @Test
    public void columnListIsReadFromTheReply() throws Exception {
        // The first column's id echoes userId and its name the method, so one reply shows both
        // reached the server.
        server = new SoapServer((method, params) -> "<columns><column><myColumnId>" + params.get("userId")
                + "</myColumnId><myColumnName>" + method + "</myColumnName><myColumnNum>4</myColumnNum></column>"
                + "<column><myColumnId>9</myColumnId><myColumnName>通知</myColumnName><myColumnNum>0</myColumnNum>"
                + "</column></columns>");
        PushLocationService service = new PushLocationService("getMyColumns", NAMESPACE, server.url());
        service.setOtherparams(Arrays.asList(new String[][] {{"userId", "17", "int"}}));
        Map<String, Object> columns = service.getObjectMapForMyColumn();
        // Each field becomes a list with one entry per column in reply order; the numbers come
        // back as strings.
        assertEquals(Arrays.asList("17", "9"), columns.get("myColumnId"));
        assertEquals(Arrays.asList("getMyColumns", "通知"), columns.get("myColumnName"));
        assertEquals(Arrays.asList("4", "0"), columns.get("myColumnNum"));
    }

    @Test
    public void serverDownGivesNull() throws Exception {
        server = new SoapServer((method, params) -> "<columns/>");
        String url = server.url();
        // Stopping the server after reading its URL leaves an address that refuses connections.
        server.stop();
        server = null;
        assertNull(new BaseWebService(NAMESPACE, "getWeather", url).getXmlDataFromServe());
        // The three-argument constructors send no base parameters.
        assertNull(new PushLocationService("getMyColumns", NAMESPACE, url).getObjectMapForMyColumn());
    }
}
