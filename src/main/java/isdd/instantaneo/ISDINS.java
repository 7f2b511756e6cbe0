/*
 * Holds the local application data it was built with and, on each conectarTransacao call, builds a
 * new ISDINSConexao from that data and a fresh ISDInfoServidor, so no two connections share server
 * information.
 */
package isdd.instantaneo;

import isdd.interno.ISDAplic;
import isdd.util.ISDException;
import isdd.util.ISDInfoServidor;

/**
 * Servico Instantaneo de um aplicativo local.
 */
public class ISDINS implements IISDINS {

    private ISDAplic m_objIsdaplic;

    ISDINS(ISDAplic aplicData) {
        m_objIsdaplic = aplicData;
    }

    // Documentada em IISDINS.java
    public IISDINSConexao conectarTransacao(String strAplic) throws ISDException {
        return new ISDINSConexao(strAplic, null, m_objIsdaplic, new ISDInfoServidor());
    }
}
