/*
 * Carries one received block: an identification byte, a chaining-indicator byte, the application
 * return code, the block number, a declared buffer size and the buffer itself, each stored and
 * read back unchanged through plain accessors.
 */
package isdd.interno;

/**
 * Um bloco recebido do plano de acesso.
 */
public class BlocoRx {

    private byte m_byIdentBloco;
    private byte m_byIndChaining;
    private int m_iCodRetApl;
    private short m_shNoBloco;
    /**
     * Set independently of m_abyBuffer, so nothing here keeps it equal to the array length; being
     * a short, it holds at most 32767.
     */
    private short m_shTamBuffer;
    private byte[] m_abyBuffer;

    public byte getIdentBloco() {
        return m_byIdentBloco;
    }

    public void setIdentBloco(byte identBloco) {
        m_byIdentBloco = identBloco;
    }

    public byte getIndChaining() {
        return m_byIndChaining;
    }

    public void setIndChaining(byte indChaining) {
        m_byIndChaining = indChaining;
    }

    public int getCodRetApl() {
        return m_iCodRetApl;
    }

    public void setCodRetApl(int codRetApl) {
        m_iCodRetApl = codRetApl;
    }

    public short getNoBloco() {
        return m_shNoBloco;
    }

    public void setNoBloco(short noBloco) {
        m_shNoBloco = noBloco;
    }

    public short getTamBuffer() {
        return m_shTamBuffer;
    }

    public void setTamBuffer(short tamBuffer) {
        m_shTamBuffer = tamBuffer;
    }

    public byte[] getBuffer() {
        return m_abyBuffer;
    }

    public void setBuffer(byte[] buffer) {
        m_abyBuffer = buffer;
    }
}
