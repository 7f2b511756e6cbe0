/*
 * Holds server parameters that a connection fills in: timeouts, the largest transmission size,
 * identification codes, language, server name and the confirmation flag. Each field keeps its
 * default, 0 or null for the name, until its setter runs, and setters store values without range
 * checks. ISDINS and ISDPA create a new instance for every connection, so values set on one
 * connection never appear on another.
 */
package isdd.util;

/**
 * Informacoes tecnicas do servidor ISD, preenchidas pela conexao.
 */
public class ISDInfoServidor {

    /**
     * Timeouts em segundos.
     */
    private int m_iTimeoutHost;
    /**
     * Same unit as m_iTimeoutHost; IISDPAConexao.transmitir documents error 22 for running out of
     * this wait.
     */
    private int m_iTimeoutConfirmacao;
    private int m_iTimeoutRede;

    /**
     * Tamanho maximo dos dados de uma transmissao.
     */
    private int m_iTamMaxMensagem;

    private int m_iCodigoPostal;
    private int m_iCodigoProprietario;
    private int m_iComplemento;
    private byte m_byIdioma;
    /**
     * Stays null until setNomeServidor runs, so readers must allow for null.
     */
    private String m_strNomeServidor;

    /**
     * Diferente de 0: o servidor confirma cada transmissao.
     */
    private byte m_byConfirmacaoTx;

    public int getTimeoutHost() {
        return m_iTimeoutHost;
    }

    public void setTimeoutHost(int timeoutHost) {
        m_iTimeoutHost = timeoutHost;
    }

    public int getTimeoutConfirmacao() {
        return m_iTimeoutConfirmacao;
    }

    public void setTimeoutConfirmacao(int timeoutConfirmacao) {
        m_iTimeoutConfirmacao = timeoutConfirmacao;
    }

    public int getTimeoutRede() {
        return m_iTimeoutRede;
    }

    public void setTimeoutRede(int timeoutRede) {
        m_iTimeoutRede = timeoutRede;
    }

    /**
     * IISDPAConexao.transmitir documents error 21 for data larger than the maximum held here.
     */
    public int getTamMaxMensagem() {
        return m_iTamMaxMensagem;
    }

    public void setTamMaxMensagem(int tamMaxMensagem) {
        m_iTamMaxMensagem = tamMaxMensagem;
    }

    public int getCodigoPostal() {
        return m_iCodigoPostal;
    }

    public void setCodigoPostal(int codigoPostal) {
        m_iCodigoPostal = codigoPostal;
    }

    public int getCodigoProprietario() {
        return m_iCodigoProprietario;
    }

    public void setCodigoProprietario(int codigoProprietario) {
        m_iCodigoProprietario = codigoProprietario;
    }

    public int getComplemento() {
        return m_iComplemento;
    }

    public void setComplemento(int complemento) {
        m_iComplemento = complemento;
    }

    public byte getIdioma() {
        return m_byIdioma;
    }

    public void setIdioma(byte idioma) {
        m_byIdioma = idioma;
    }

    public String getNomeServidor() {
        return m_strNomeServidor;
    }

    public void setNomeServidor(String nomeServidor) {
        m_strNomeServidor = nomeServidor;
    }

    public byte getConfirmacaoTx() {
        return m_byConfirmacaoTx;
    }

    /**
     * Any nonzero value, such as 1 or -1, turns confirmation on; only 0 leaves it off.
     */
    public void setConfirmacaoTx(byte confirmacaoTx) {
        m_byConfirmacaoTx = confirmacaoTx;
    }
}
