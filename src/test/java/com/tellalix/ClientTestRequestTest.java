package com.tellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.sdks.CardEaseGateway;

/** A CardEaseXML Test request sent through Client to a stand-in gateway on 127.0.0.1 (HTTPS). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ClientTestRequestTest {
    private static SSLContext serverContext;
    private CardEaseGateway gateway;

    /** The client trusts the stand-in's self-signed certificate through the default trust store. */
    @BeforeClass
    public static void useTheStandInCertificate() throws Exception {
        String keystore = new File(ClientTestRequestTest.class.getResource("gateway.p12").toURI()).getAbsolutePath();
        System.setProperty("javax.net.ssl.trustStore", keystore);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (java.io.FileInputStream in = new java.io.FileInputStream(keystore)) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "standin".toCharArray());
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
    }

    @AfterClass
    public static void forgetTheStandInCertificate() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @After
    public void tearDown() throws Exception {
        gateway.close();
    }

    private Response sendTest(String transactionKey) throws Exception {
        gateway = new CardEaseGateway(serverContext.getServerSocketFactory(), 1).terminal("99912345", "K3yOfTerminal");
        Request request = new Request();
        request.setRequestType(RequestType.Test);
        request.setSoftwareName("POS");
        request.setSoftwareVersion("1.0");
        request.setTerminalID("99912345");
        request.setTransactionKey(transactionKey);
        Client client = new Client();
        client.setRequest(request);
        client.addServerURL(gateway.getUrl(), 10_000);
        return client.processRequest();
    }

    @Test
    public void testRequestWithTheTerminalsKeyIsAnsweredOk() throws Exception {
        Response response = sendTest("K3yOfTerminal");

        assertEquals(ResultCode.TestOK, response.getResultCode());
        assertTrue(response.getErrors().isEmpty());
    }

    @Test
    public void testRequestWithAWrongKeyGetsTheGatewaysError() throws Exception {
        Response response = sendTest("wrong-key");

        assertEquals(ResultCode.Declined, response.getResultCode());
        assertEquals(ErrorCode.TransactionKeyIncorrect, response.getErrors().get(0).getCode());
    }
}
