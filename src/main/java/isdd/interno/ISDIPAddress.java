package isdd.interno;

import isdd.util.ISDException;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Endereco do servidor ISD, resolvido para o formato numerico.
 */
public class ISDIPAddress {

    private String m_strIP;

    /**
     * @param strEndereco: nome ou numero IP do servidor.
     * @throws ISDException 261: endereco desconhecido.
     */
    public ISDIPAddress(String strEndereco) throws ISDException {
        try {
            m_strIP = InetAddress.getByName(strEndereco).getHostAddress();
        } catch (UnknownHostException erro) {
            throw new ISDException(erro.getMessage(), "ISDIPAddress.ISDIPAddress", 261, 0);
        }
    }

    public String getstrIP() {
        return m_strIP;
    }
}
