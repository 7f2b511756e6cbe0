/*
 * Keeps the local application data and opens a new ISDPAConexao for each conectarTransacao call
 * with a fresh ISDInfoServidor; the overloads differ only in the last argument, 0 without security
 * or the given security context with it.
 */
package isdd.planodeacesso;

import isdd.interno.ISDAplic;
import isdd.util.ISDException;
import isdd.util.ISDInfoServidor;

/**
 * Plano de Acesso de um aplicativo local.
 */
public class ISDPA implements IISDPA {

    private ISDAplic m_objIsdaplic;

    ISDPA(ISDAplic aplicData) {
        m_objIsdaplic = aplicData;
    }

    // Documentada em IISDPA.java
    public IISDPAConexao conectarTransacao(String strAplic) throws ISDException {
        return new ISDPAConexao(strAplic, null, m_objIsdaplic, new ISDInfoServidor(), 0);
    }

    // Documentada em IISDPA.java
    public IISDPAConexao conectarTransacao(String strAplic, ISDPAConexaoSistemaSeguranca connSeg)
            throws ISDException {
        return new ISDPAConexao(strAplic, null, m_objIsdaplic, new ISDInfoServidor(), connSeg);
    }
}
