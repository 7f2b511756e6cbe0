package isdd.util;

/**
 * Erro lancado pelas conexoes com o servidor ISD.
 */
public class ISDException extends Exception {

    /**
     * Mensagem do erro.
     */
    private String m_strMensagem;

    /**
     * Metodo onde o erro ocorreu.
     */
    private String m_strFuncaoErro;

    private int m_iCodigoErro;
    private int m_iCodigoErroSecundario;

    /**
     * Cria o erro.
     *
     * @param mensagem: mensagem do erro.
     * @param funcaoErro: metodo onde o erro ocorreu.
     * @param codigoErro: codigo do erro.
     * @param codigoErroSecundario: codigo complementar.
     */
    public ISDException(String mensagem, String funcaoErro, int codigoErro, int codigoErroSecundario) {
        super(mensagem);
        m_strMensagem = mensagem;
        m_strFuncaoErro = funcaoErro;
        m_iCodigoErro = codigoErro;
        m_iCodigoErroSecundario = codigoErroSecundario;
    }

    public String getMensagem() {
        return m_strMensagem;
    }

    public String getFuncaoErro() {
        return m_strFuncaoErro;
    }

    public int getCodigoErro() {
        return m_iCodigoErro;
    }

    public int getCodigoErroSecundario() {
        return m_iCodigoErroSecundario;
    }
}
