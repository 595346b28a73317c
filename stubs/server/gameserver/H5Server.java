/*
 * Stand-in for the game's server, www.gameserver.example. It is not the game's server: it lets the
 * app's deals and downloads reach something on this machine. A POST to /H5Server is answered with
 * the body it received (an echo, which the app unpacks as it would a real answer); a GET of any
 * other path is answered with the file at that path under the folder it was started in, or 404.
 * HTTP listens on 127.0.0.1:8090, HTTPS on 127.0.0.1:8443 with the key and certificate for
 * www.gameserver.example in stubs/server/h5server.p12.
 * Start it from the project's root: java stubs/server/gameserver/H5Server.java
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class H5Server {

	private static final char[] KEY_PASSWORD = "h5server".toCharArray();

	public static void main( String[] args ) throws Exception {
		start();
		System.out.println( "H5Server: http://127.0.0.1:8090, https://127.0.0.1:8443" );
	}

	public static HttpServer[] start() throws Exception {
		KeyStore keyStore = KeyStore.getInstance( "PKCS12" );
		try ( InputStream in = new FileInputStream( "stubs/server/h5server.p12" ) ) {
			keyStore.load( in , KEY_PASSWORD );
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		kmf.init( keyStore , KEY_PASSWORD );
		SSLContext sslContext = SSLContext.getInstance( "TLS" );
		sslContext.init( kmf.getKeyManagers() , null , null );

		HttpsServer https = HttpsServer.create( new InetSocketAddress( "127.0.0.1" , 8443 ) , 0 );
		https.setHttpsConfigurator( new HttpsConfigurator( sslContext ) );
		HttpServer http = HttpServer.create( new InetSocketAddress( "127.0.0.1" , 8090 ) , 0 );

		HttpServer[] servers = { http , https };
		for ( HttpServer server : servers ) {
			server.createContext( "/" , H5Server::handle );
			server.start();
		}
		return servers;
	}

	private static void handle( HttpExchange exchange ) throws IOException {
		int status = 404;
		byte[] body = new byte[ 0 ];
		String path = exchange.getRequestURI().getPath();

		if ( "POST".equals( exchange.getRequestMethod() ) && "/H5Server".equals( path ) ) {
			status = 200;
			body = exchange.getRequestBody().readAllBytes();
		} else if ( "GET".equals( exchange.getRequestMethod() ) ) {
			File file = new File( "." , path );
			if ( file.isFile() ) {
				status = 200;
				body = Files.readAllBytes( file.toPath() );
			}
		}

		exchange.sendResponseHeaders( status , body.length == 0 ? -1 : body.length );
		try ( OutputStream out = exchange.getResponseBody() ) {
			out.write( body );
		}
	}
}
