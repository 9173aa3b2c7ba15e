/*
 * Tests that the handler opens TLS connections when withSSL is set, and that it uses the TLS
 * options class named by SSLOptionsClassName. TLS clients are counted through the server's
 * system_views.clients table. A subclass of the driver's JDK options counts the TLS handlers it
 * creates.
 */
package oracle.goldengate.handler.cassandra;

import static oracle.goldengate.datasource.GGDataSource.Status.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.datastax.driver.core.EndPoint;
import com.datastax.driver.core.RemoteEndpointAwareJdkSSLOptions;
import com.datastax.driver.core.Row;

import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslHandler;

import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.junit.Test;

/** TLS connections; the build gives the server's trust store as javax.net.ssl.trustStore. */
public class TlsTest extends CassandraTestBase
{
    /** JDK TLS options that count the connections they make. */
    public static class CountingSSLOptions extends RemoteEndpointAwareJdkSSLOptions
    {
        /**
         * The counter is static because the test passes only the class name and never gets hold of
         * the instance.
         */
        static final AtomicInteger connections = new AtomicInteger();

        public CountingSSLOptions() throws NoSuchAlgorithmException
        {
            // The JVM's default SSLContext reads the trust store given by
            // javax.net.ssl.trustStore. The null cipher list leaves the choice to the defaults.
            super(SSLContext.getDefault(), null);
        }

        @Override
        public SslHandler newSSLHandler(SocketChannel channel, EndPoint remoteEndpoint)
        {
            // Called once for each new connection that the options set up.
            connections.incrementAndGet();
            return super.newSSLHandler(channel, remoteEndpoint);
        }
    }

    private static long tlsClients()
    {
        return rows("SELECT ssl_enabled FROM system_views.clients").stream().filter(r -> r.getBool(0)).count();
    }

    @Test
    public void withSslOrAnSslOptionsClassTheHandlerConnectsOverTls()
    {
        execute("CREATE TABLE KS.secured (id int PRIMARY KEY)");
        // The test's own session does not use TLS, so the count starts at zero.
        assertEquals(0, tlsClients());
        start("withSSL=true");
        assertTrue(tlsClients() > 0);
        assertEquals(OK, replay("table|KS.SECURED|ID:GG_32BIT_S:key", "insert|KS.SECURED|ID=1", "commit"));
        assertRows("SELECT id FROM KS.secured", "1");

        start("SSLOptionsClassName=" + CountingSSLOptions.class.getName());
        // A non-zero count shows that the named class made the connections.
        assertTrue(CountingSSLOptions.connections.get() > 0);
    }
}
