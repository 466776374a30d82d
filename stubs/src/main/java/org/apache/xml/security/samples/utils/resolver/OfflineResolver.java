/*
 * Stand-in for the OfflineResolver of xmlsec's samples, which no registry serves: resolves http
 * URIs from local copies under data/offline/<host>/<path> and declines everything else, so that
 * same-document references fall to xmlsec's own resolvers.
 */
package org.apache.xml.security.samples.utils.resolver;

import java.io.File;
import java.io.FileInputStream;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;

public class OfflineResolver extends ResourceResolverSpi {

    public static final String OFFLINE_FOLDER = "data/offline/";

    public boolean engineCanResolve(Attr uri, String baseURI) {
        return uri != null && uri.getNodeValue().startsWith("http://") && localCopy(uri).isFile();
    }

    public XMLSignatureInput engineResolve(Attr uri, String baseURI) throws ResourceResolverException {
        try {
            XMLSignatureInput result = new XMLSignatureInput(new FileInputStream(localCopy(uri)));
            result.setSourceURI(uri.getNodeValue());
            return result;
        } catch (Exception e) {
            throw new ResourceResolverException("generic.EmptyMessage", e, uri, baseURI);
        }
    }

    private static File localCopy(Attr uri) {
        return new File(OFFLINE_FOLDER + uri.getNodeValue().substring("http://".length()));
    }
}
