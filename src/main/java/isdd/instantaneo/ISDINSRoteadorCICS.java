/*
 * Holds a one-byte transaction return code and the received bytes; setBufferRx keeps the given
 * array itself and getBufferRx returns that same array, so later changes to it are shared by both
 * holders.
 */
package isdd.instantaneo;

/**
 * Resposta do Roteador CICS.
 */
public class ISDINSRoteadorCICS {

    /**
     * Codigo de retorno da transacao.
     */
    private byte m_byCodRetornoTransacao;

    /**
     * Dados recebidos.
     */
    private byte[] m_abyBufferRx;

    public byte getCodRetornoTransacao() {
        return m_byCodRetornoTransacao;
    }

    public void setCodRetornoTransacao(byte codRetornoTransacao) {
        m_byCodRetornoTransacao = codRetornoTransacao;
    }

    public byte[] getBufferRx() {
        return m_abyBufferRx;
    }

    public void setBufferRx(byte[] bufferRx) {
        m_abyBufferRx = bufferRx;
    }
}
