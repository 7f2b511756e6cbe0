/*
 * Bundles what one reception hands back: the data, the reception status and the application return
 * code, each stored and returned exactly as given.
 */
package isdd.planodeacesso;

/**
 * Resultado de uma recepcao do Plano de Acesso.
 */
public class ISDPAStatusRecepcao {

    /**
     * Dados recebidos.
     */
    private byte[] m_abyBufferRx;

    /**
     * 0: ha mais blocos; 15: ultimo bloco; 16: reinicio.
     */
    private int m_iStatusRecepcao;

    /**
     * Return code reported by the remote application for this reception, kept apart from the
     * status, which only tells whether more blocks follow.
     */
    private int m_iCodRetornoAplicacao;

    public byte[] getBufferRx() {
        return m_abyBufferRx;
    }

    public void setBufferRx(byte[] bufferRx) {
        m_abyBufferRx = bufferRx;
    }

    public int getStatusRecepcao() {
        return m_iStatusRecepcao;
    }

    public void setStatusRecepcao(int statusRecepcao) {
        m_iStatusRecepcao = statusRecepcao;
    }

    public int getCodRetornoAplicacao() {
        return m_iCodRetornoAplicacao;
    }

    public void setCodRetornoAplicacao(int codRetornoAplicacao) {
        m_iCodRetornoAplicacao = codRetornoAplicacao;
    }
}
