package isdd.planodeacesso;

import isdd.util.ISDException;

/**
 * Acesso ao Plano de Acesso, entregue por ISDPAFactory.
 */
public interface IISDPA {

    /**
     * Conecta a uma transacao da aplicacao remota, sem sistema de seguranca.
     *
     * @param strAplic: nome da aplicacao remota (ate 8 caracteres).
     * @return a conexao estabelecida.
     * @throws ISDException: erro na conexao.
     */
    IISDPAConexao conectarTransacao(String strAplic) throws ISDException;

    /**
     * Conecta a uma transacao da aplicacao remota com o contexto do sistema de seguranca; cada
     * transmissao leva a sua assinatura.
     *
     * @param strAplic: nome da aplicacao remota (ate 8 caracteres).
     * @param connSeg: contexto de seguranca.
     * @return a conexao estabelecida.
     * @throws ISDException: erro na conexao.
     */
    IISDPAConexao conectarTransacao(String strAplic, ISDPAConexaoSistemaSeguranca connSeg) throws ISDException;
}
