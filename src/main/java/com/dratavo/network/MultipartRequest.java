/*
 * Builds a multipart/form-data body in memory and POSTs it over an HttpsURLConnection. Each add
 * call appends one part to the buffer in call order using the fixed boundary string boundary, and
 * execute closes the body, sets the method and length headers, sends it and returns the response
 * text. Headers must be added before execute, because writing the body connects and request
 * properties can no longer change. The instance is the connection's hostname verifier, delegating
 * to the platform default, and its X509TrustManager methods delegate to the platform trust
 * manager.
 */
package com.dratavo.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MultipartRequest implements HostnameVerifier, X509TrustManager{
    /**
     * Pieces of the wire format, indexed 0 to 6: part start with the name attribute, filename
     * attribute, closing quote, content-type line, blank line before the data, line end after the
     * data, and the final closing delimiter.
     */
    private static final byte[][] boundaries = { "--boundary\r\nContent-Disposition: form-data; name=\"".getBytes(),
                                                 "\"; filename=\"".getBytes(), "\"".getBytes(),
                                                 "\r\nContent-Type: ".getBytes(), "\r\n\r\n".getBytes(),
                                                 "\r\n".getBytes(), "--boundary--".getBytes() };
    private HttpsURLConnection connection;
    /**
     * Collects the body until execute, which sets it to null, so a part added after execute throws
     * NullPointerException.
     */
    private ByteArrayOutputStream buffer;
    /**
     * Set by the first execute; later calls resend it without rebuilding.
     */
    private byte[] encodedBody;

    public MultipartRequest(String url) throws IOException {
        connection = (HttpsURLConnection)new URL(url).openConnection();
        connection.setHostnameVerifier(this);
        buffer = new ByteArrayOutputStream();
    }

    public MultipartRequest addHeader(String name, String value) {
        connection.setRequestProperty(name, value);
        return this;
    }

    public MultipartRequest addField(String name, String value) throws IOException {
        // A text field is a part with no filename or content type, so only its name and value are
        // written.
        return addFileFromBytes(name, null, null, value.getBytes());
    }

    public MultipartRequest addFileFromFile(String name, String fileType, String fileName, File file) throws IOException {
        return addFileFromStream(name, fileType, fileName, new FileInputStream(file));
    }

    public MultipartRequest addFileFromBytes(String name, String fileType, String fileName, byte[] bytes) throws IOException {
        return addFileFromStream(name, fileType, fileName, new ByteArrayInputStream(bytes));
    }

    /**
     * Example: name image, filename image.jpg and type image/jpeg write the delimiter line,
     * name="image"; filename="image.jpg", a Content-Type: image/jpeg line, a blank line, the file
     * bytes and CRLF. copyStream reads the stream to its end and closes it.
     */
    public MultipartRequest addFileFromStream(String name, String fileType, String fileName, InputStream stream) throws IOException {
        buffer.write(boundaries[0]);
        buffer.write(name.getBytes());

        if (fileName != null) {
            buffer.write(boundaries[1]);
            buffer.write(fileName.getBytes());
        }

        buffer.write(boundaries[2]);

        if (fileType != null) {
            buffer.write(boundaries[3]);
            buffer.write(fileType.getBytes());
        }

        buffer.write(boundaries[4]);

        // A null stream leaves the part without data or its trailing line end.
        if (stream != null) {
            IoUtils.copyStream(stream, buffer);
            buffer.write(boundaries[5]);
        }

        return this;
    }

    public String execute() throws IOException {
        if (encodedBody == null) {
            buffer.write(boundaries[6]);
            encodedBody = buffer.toByteArray();
            buffer = null;

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The boundary parameter must match the literal boundary used in the part delimiters.
            addHeader("Content-Type", "multipart/form-data; boundary=boundary");
            addHeader("Content-Length", Integer.toString(encodedBody.length));
        }

        try {
            connection.getOutputStream().write(encodedBody);

            // A non-null error stream means the server answered with an error status; its body
            // becomes the IOException message, otherwise the normal response body is returned.
            final InputStream errorStream = connection.getErrorStream();
            final boolean isError = (errorStream != null);
            final InputStream stream = isError ? errorStream : connection.getInputStream();

            final String result = new String(IoUtils.readAllBytes(stream));

            if (isError) throw new IOException(result);
            return result;
        } finally {
            // The connection is released on success and on failure.
            connection.disconnect();
        }
    }

    // Platform default trust manager, used to validate certificate chains
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager in the default factory's list is returned; a factory
            // error, or finding none, becomes CertificateException.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    /* Implementation of X509TrustManager and HostnameVerifier interfaces */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Hostname checks go to the platform default verifier with the same session.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificate, String type) throws CertificateException {
        defaultTrustManager().checkClientTrusted(certificate, type);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificate, String type) throws CertificateException {
        // Each check builds a fresh default trust manager, which either accepts the chain or
        // throws.
        defaultTrustManager().checkServerTrusted(certificate, type);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
