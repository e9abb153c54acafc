package server;

import com.sun.net.httpserver.HttpServer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's SOAP web service, which can't be reached here: a SOAP 1.1 end point on this
 * machine that answers a call of method M with M + "Response" / M + "Result", whose text the given
 * Method computes from the call's params; a Method that fails gives HTTP 500.
 */
public class SoapServer {

    public interface Method {
        String call(String name, Map<String, String> params) throws Exception;
    }

    private final HttpServer server;

    public SoapServer(final Method method) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply;
            try {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.parse(exchange.getRequestBody());
                SoapObject call = (SoapObject) envelope.bodyIn;
                Map<String, String> params = new LinkedHashMap<String, String>();
                for (int i = 0; i < call.getPropertyCount(); i++) {
                    params.put(call.getPropertyName(i), String.valueOf(call.getProperty(i)));
                }
                String result = method.call(call.getName(), params);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(new SoapObject(call.getNamespace(), call.getName() + "Response")
                        .addProperty(call.getName() + "Result", result));
                reply = envelope.write().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
