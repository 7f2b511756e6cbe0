package isdd.planodeacesso;

import isdd.util.ISDException;

/**
 * Contexto do sistema de seguranca de uma conexao: a assinatura emitida pelo sistema de
 * seguranca, renovada pelo servidor no header de seguranca de cada resposta.
 */
public class ISDPAConexaoSistemaSeguranca {

    /**
     * Assinatura (30 bytes).
     */
    private byte[] m_abyAssinatura;

    /**
     * Validade recebida com a assinatura.
     */
    private int m_iValidade;

    /**
     * Momento em que a assinatura foi recebida.
     */
    private long m_lDataHoraAssinatura;

    /**
     * @param assinatura: assinatura emitida pelo sistema de seguranca (30 bytes).
     */
    public ISDPAConexaoSistemaSeguranca(byte[] assinatura) {
        m_abyAssinatura = assinatura;
    }

    /**
     * Obtem a assinatura para uma transmissao.
     *
     * @return a assinatura.
     * @throws ISDException 55: o contexto nao tem assinatura.
     */
    public byte[] obterAssinaturaSistemaSeguranca() throws ISDException {
        if (m_abyAssinatura == null) {
            throw new ISDException("", "ISDPAConexaoSistemaSeguranca.obterAssinaturaSistemaSeguranca", 55, 0);
        }
        return m_abyAssinatura;
    }

    public byte[] getAssinatura() {
        return m_abyAssinatura;
    }

    public void setAssinatura(byte[] assinatura) {
        m_abyAssinatura = assinatura;
    }

    public int getValidade() {
        return m_iValidade;
    }

    public void setValidade(int validade) {
        m_iValidade = validade;
    }

    /**
     * Registra o momento atual como o da assinatura.
     */
    public void setDataHoraAssinatura() {
        m_lDataHoraAssinatura = System.currentTimeMillis();
    }
}
