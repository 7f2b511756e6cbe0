/*
 * Gathers the server address and port, the service byte, the local application and program names,
 * the department code and the user and terminal fields; ISDApi.criarAplic fills every field except
 * m_iBULS through the setters, and connection classes read them back through the getters.
 */
package isdd.interno;

/**
 * Dados do aplicativo local, enviados na criacao de cada conexao.
 */
public class ISDAplic {

    /**
     * Endereco e porta do servidor ISD.
     */
    private String m_strIP_ISDServ;
    private int m_iPortISDServ;

    /**
     * Protocolo enviado no header de cada mensagem.
     */
    private byte m_byServico;

    /**
     * Has a getter and no setter, and the field is private, so getBULS returns 0 for every
     * instance.
     */
    private int m_iBULS;

    /**
     * Aplicativo (8) e programa (32) locais.
     */
    private String m_strAplicLocal;
    /**
     * ISDApi.criarAplic sets this to the same string as the application name, so it normally holds
     * at most 8 of its 32 characters.
     */
    private String m_strProgLocal;

    /**
     * Filled from the DepartmentCode key of the local configuration, after Integer.parseInt.
     */
    private int m_iCodJuncao;

    /**
     * Usuario (20) e terminal (32) locais.
     */
    private String m_strUser;
    /**
     * ISDApi.criarAplic cuts the user name to 20 and the host name to 32 characters; a host that
     * cannot be resolved yields an empty terminal.
     */
    private String m_strTerminal;

    public String getIP_ISDServ() {
        return m_strIP_ISDServ;
    }

    public void setIP_ISDServ(String ip) {
        m_strIP_ISDServ = ip;
    }

    public int getPortISDServ() {
        return m_iPortISDServ;
    }

    public void setPortISDServ(int porta) {
        m_iPortISDServ = porta;
    }

    public byte getServico() {
        return m_byServico;
    }

    public void setServico(byte servico) {
        m_byServico = servico;
    }

    public int getBULS() {
        return m_iBULS;
    }

    public String getAplicLocal() {
        return m_strAplicLocal;
    }

    public void setAplicLocal(String aplicLocal) {
        m_strAplicLocal = aplicLocal;
    }

    public String getProgLocal() {
        return m_strProgLocal;
    }

    public void setProgLocal(String progLocal) {
        m_strProgLocal = progLocal;
    }

    public int getCodJuncao() {
        return m_iCodJuncao;
    }

    public void setCodJuncao(int codJuncao) {
        m_iCodJuncao = codJuncao;
    }

    public String getUser() {
        return m_strUser;
    }

    public void setUser(String user) {
        m_strUser = user;
    }

    public String getTerminal() {
        return m_strTerminal;
    }

    public void setTerminal(String terminal) {
        m_strTerminal = terminal;
    }
}
